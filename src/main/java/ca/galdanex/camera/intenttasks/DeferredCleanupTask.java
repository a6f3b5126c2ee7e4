/*
 * Database task that accepts every intent. Its query step makes the gallery reload its drawer
 * data, and its command step sends a search-list request built only from the context.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.GenerateListForSearchRequest;

public class DeferredCleanupTask extends DBOperation {
    
    public DeferredCleanupTask(final Context context, final Intent intent) {
    	super(context, intent);
    }
    
    @Override
    protected boolean isValid() {
        return true;  // always valid
    }
    
    @Override
    protected void runQuery() {
        try {
            // Any exception from the reload is caught and dropped inside runQuery.
            gallery.reloadDrawerData();
        } catch (Exception e) {
        }
    }
    
    
    @Override
    protected void runCommand() {
         final GenerateListForSearchRequest rGenerateListForSearchTask = new GenerateListForSearchRequest(context);
        rGenerateListForSearchTask.send();
        
    }
    
}
