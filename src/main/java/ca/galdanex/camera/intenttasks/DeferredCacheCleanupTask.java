/*
 * Database task that accepts every intent without reading any extras. Its query step tells the
 * gallery that the drawer changed, and its command step sends a time-search list request.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.GenerateTimeSearchListRequest;

public class DeferredCacheCleanupTask extends DBOperation {
    
    public DeferredCacheCleanupTask(final Context context, final Intent intent) {
    	super(context, intent);
    }
    
    @Override
    protected boolean isValid() {
        return true;  // always valid
    }
    
    @Override
    protected void runQuery() {
        try {
            // Any exception from the gallery call is caught and dropped, so none ever leaves
            // runQuery.
            gallery.notifyDrawerChanged();
        } catch (Exception e) {
        }
    }
    
    
    @Override
    protected void runCommand() {
        
        final GenerateTimeSearchListRequest rGenerateTimeSearchListTask = new GenerateTimeSearchListRequest(context);
        rGenerateTimeSearchListTask.send();
        
    }
    
}
