/*
 * An SQLiteException subtype that can be built with or without a message.
 */
package ca.galdanex.camera;

import android.database.sqlite.SQLiteException;

// Database error
public class CacheDatabaseException extends SQLiteException {
    public CacheDatabaseException(){
    }
    public CacheDatabaseException(String msg){
    	super(msg);
    }
}
