/*
 * Listens on the app's local broadcast bus for the reply and completion actions of database work,
 * and turns each into the matching DBOperation subclass, whose handle() does the follow-up.
 * getInstance creates one shared receiver, and creating it registers it with LocalBroadcastManager
 * for the listed actions. onReceive picks the task by exact action string and calls handle() once;
 * registered actions with no branch in onReceive are received and then dropped.
 */
package ca.galdanex.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import ca.galdanex.camera.intenttasks.AddToAlbumOperation;
import ca.galdanex.camera.intenttasks.CalListForLevelOperation;
import ca.galdanex.camera.intenttasks.DBOperation;
import ca.galdanex.camera.intenttasks.DeferredCacheCleanupTask;
import ca.galdanex.camera.intenttasks.DeferredCleanupTask;
import ca.galdanex.camera.intenttasks.DeletePhotoOperation;
import ca.galdanex.camera.intenttasks.EventDayPartitionTask;
import ca.galdanex.camera.intenttasks.GetAllAlbumNameOperation;
import ca.galdanex.camera.intenttasks.GroupLevelTask;
import ca.galdanex.camera.intenttasks.InsertEditedPhotoOperation;
import ca.galdanex.camera.intenttasks.ListOfListTask;
import ca.galdanex.camera.intenttasks.NumOfGroupsTask;
import ca.galdanex.camera.intenttasks.RegisterNewPhotoOperation;
import ca.galdanex.camera.intenttasks.RemoveFromAlbumOperation;
import ca.galdanex.camera.intenttasks.StructureListTask;
import ca.galdanex.camera.intenttasks.UpdateGPSLocationOperation;
import ca.galdanex.camera.intenttasks.UpdatePhotoTypeOperation;
import ca.galdanex.camera.intenttasks.UpdateTagInfoOperation;

/**
 * Each construction registers the new object, so building it outside getInstance adds another
 * receiver that handles every matching broadcast again.
 */
public class AppInitializer extends BroadcastReceiver {
	
	/**
	 * Null until the first getInstance call, which creates and registers the receiver.
	 */
	private static AppInitializer instance = null;

	public AppInitializer(Context context) {
	    
		// An action must be both added here and matched in onReceive to be handled.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ReturnJumpToLevel");
		intentFilter.addAction("ReturnNumOfGroups");
		intentFilter.addAction("ReturnListForYMDWSAMode");
		intentFilter.addAction("ReturnListOfListForYMDWSAMode");
		intentFilter.addAction("ReturnAllListsForFlatAndBrowseAllMode");
		intentFilter.addAction("ReturnEventDayPartitionListForBrowseAllMode");
		intentFilter.addAction("ReturnTimeSearchListForFlatMode");
		intentFilter.addAction("ReturnListForSearch");
		intentFilter.addAction("ReturnAllAlbumName");
		intentFilter.addAction("ReturnLastAutoID");
		intentFilter.addAction("ReturnDownloadPhotoList");
		intentFilter.addAction("ReturnUploadPhotoList");
		intentFilter.addAction("ReturnUploadUserInputList");
		intentFilter.addAction("FinishInsertNewOrUpdateRecordIfExist");
		intentFilter.addAction("FinishRegisterNewPhoto");
		intentFilter.addAction("FinishAddToAlbum");
		intentFilter.addAction("FinishUpdatePhotoType");
		intentFilter.addAction("FinishDeletePhoto");
		intentFilter.addAction("FinishUpdateGPSLocation");
		intentFilter.addAction("FinishUpdateTagInfo");
		intentFilter.addAction("FinishUpdateUserInput");
		intentFilter.addAction("FinishRemoveFromAlbum");
		intentFilter.addAction("FinishUpdateSyncStatus");
		intentFilter.addAction("FinishRegisterMultipleNewPhoto");
		intentFilter.addAction("FinishInsertEditedPhoto");
		intentFilter.addAction("FinishInsertOrUpdateMultipleRecords");
		// A broadcast whose intent names any other category does not match this filter, while one
		// with no category still does.
		intentFilter.addCategory("DBServiceCategory");
		// Only broadcasts sent through LocalBroadcastManager in this process reach this receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(
			      this, intentFilter); 
	}
	
	/**
	 * Later calls ignore the context argument and return the object made on the first call.
	 */
	public static AppInitializer getInstance(Context context) {

		if (instance == null)
			instance = new AppInitializer(context);
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Stays null for an action with no branch, which skips handle() at the end. The action
		// strings are distinct, so at most one branch assigns it; for example ReturnAllAlbumName
		// yields a GetAllAlbumNameOperation.
		DBOperation task = null;
		if (intent.getAction().equals("ReturnNumOfGroups")) {
			task = new NumOfGroupsTask(context, intent);
		}
		if (intent.getAction().equals("ReturnJumpToLevel")) {
			task = new GroupLevelTask(context, intent);
		}
		if (intent.getAction().equals("ReturnListForYMDWSAMode")) {
			task = new StructureListTask(context, intent);
		}
		if (intent.getAction().equals("ReturnListOfListForYMDWSAMode")) {
			task = new ListOfListTask(context, intent);
		}
		if (intent.getAction().equals("ReturnEventDayPartitionListForBrowseAllMode")) {
			task = new EventDayPartitionTask(context, intent);
		}
		if (intent.getAction().equals("ReturnAllListsForFlatAndBrowseAllMode")) {
			task = new CalListForLevelOperation(context, intent);
		}
		if (intent.getAction().equals("ReturnTimeSearchListForFlatMode")) {
			task = new DeferredCacheCleanupTask(context, intent);
		}
		if (intent.getAction().equals("ReturnListForSearch")) {
			task = new DeferredCleanupTask(context, intent);
		}
		if (intent.getAction().equals("ReturnAllAlbumName")) {
			task = new GetAllAlbumNameOperation(context, intent);
		}
		if (intent.getAction().equals("FinishAddToAlbum")) {
			task = new AddToAlbumOperation(context, intent);
		}
		if (intent.getAction().equals("FinishUpdatePhotoType")) {
			task = new UpdatePhotoTypeOperation(context, intent);
		}
		if (intent.getAction().equals("FinishDeletePhoto")) {
			task = new DeletePhotoOperation(context, intent);
		}
		if (intent.getAction().equals("FinishUpdateGPSLocation")) {
			task = new UpdateGPSLocationOperation(context, intent);
		}
		if (intent.getAction().equals("FinishUpdateTagInfo")) {
			task = new UpdateTagInfoOperation(context, intent);
		}
		if (intent.getAction().equals("FinishRemoveFromAlbum")) {
			task = new RemoveFromAlbumOperation(context, intent);
		}
		if (intent.getAction().equals("FinishInsertEditedPhoto")) {
			task = new InsertEditedPhotoOperation(context, intent);
		}
		// FinishRegisterNewPhoto, ReturnLastAutoID, the upload and download lists, and the
		// user-input, sync-status and record-insert actions are registered above but get no task
		// here.
		if (intent.getAction().equals("FinishRegisterMultipleNewPhoto")) {
			task = new RegisterNewPhotoOperation(context, intent);
		}
		if (task != null)
			task.handle();
	}
}
