/*
 * Stores upload tickets per data center in a local SQLite table and hands each one out once.
 * saveTickets replaces the whole set for a data center. takeTicket pops one row and deletes it so
 * it is not reused. Access goes through a single shared instance built from the application
 * context.
 */
package ca.galdanex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeObject;

public class TicketDatabase extends SQLiteOpenHelper {
	private static TicketDatabase instance = null;
	public TicketDatabase( Context context ) {
		super( context, "TicketDataBase", null, 1 );
		// Any direct construction also replaces the shared instance returned by getInstance.
		instance = this;
	}
	public static TicketDatabase getInstance(Context con) {
        if( instance == null ) {  // After first access, this will not be null
        	instance = new TicketDatabase(con.getApplicationContext());
        }
        return instance;
    }
	
	public void saveTickets( ParseTreeObject source, int dc ) {
		// delete all existing entries with this dc
		SQLiteDatabase db = getWritableDatabase();
		// Clearing first makes the saved set mirror source exactly. A non-array source therefore
		// leaves this data center with no tickets.
		db.delete( "TICKETTABLE", "DATACENTERID="+dc, null );
		
		// then insert tickets in source
		if( source.isArray() ) {
			try {
				for( int i = 0; i < source.ArraySize(); ++i ) {
					ContentValues cv = new ContentValues();
					cv.put( "DATACENTERID", dc );
					cv.put( "TICKET", source.get(i).get("TICKET").get() );
					cv.put( "ticketidonserver", source.get(i).get("ticketidonserver").get() );
					db.insert( "TICKETTABLE", null, cv );
				}
			} catch(ParseTreeErrorException e){}
		}
		db.close();
	}
	public String[] takeTicket( int datacenter ) {
		// Index 0 holds ticketidonserver and index 1 holds TICKET. If no ticket exists, the result
		// stays {"-1", null}.
		String ticketarray[] = new String[2]; 
		ticketarray[0]="-1";  // default
		SQLiteDatabase db = getWritableDatabase();
		if( db != null ) {
			// Limit "1" takes a single row for this data center. With no orderBy, which row comes
			// back is left to SQLite.
			Cursor cursor = db.query( "TICKETTABLE", new String[]{"TICKETID", "TICKET", "ticketidonserver"},
					"DATACENTERID="+datacenter, null, null, null, null, "1" );
			int idToDelete=-1;
			if( cursor != null ) {
				if( cursor.moveToFirst() ) {
					ticketarray[1] = cursor.getString( cursor.getColumnIndex( "TICKET" ) );
					ticketarray[0] = cursor.getString( cursor.getColumnIndex( "ticketidonserver" ) );
					idToDelete = cursor.getInt( cursor.getColumnIndex( "TICKETID" ) );
				}
				cursor.close();
			}
			// This removes the ticket just read so each ticket is used once. When nothing was
			// found, id -1 matches no row, because AUTOINCREMENT keys are positive.
			db.delete( "TICKETTABLE", "TICKETID="+idToDelete, null );
		}
		return ticketarray;
	}
	
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL("CREATE TABLE IF NOT EXISTS TICKETTABLE ( TICKETID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"TICKET TEXT NOT NULL, ticketidonserver TEXT NOT NULL, DATACENTERID INTEGER NOT NULL " +
				" ) ");
	}
	
	public void onUpgrade( SQLiteDatabase db, int oldV, int newV ) {
		// Schema version is 1, so no migration is performed.
		return;
	}
	

}
