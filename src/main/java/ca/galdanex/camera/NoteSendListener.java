/*
 * When clicked, marks the edited note deleted and collects the notes with status 3. If the cloud
 * service is running and a network is present, it hands those notes to a MessageFilterTask, and in
 * every case it then closes the editor.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.MessageFilterTask;
import ca.galdanex.sync.TextCache;
import ca.galdanex.sync.TextHandler;

class NoteSendListener implements View.OnClickListener{
	final NoteEdit noteEdit;
	
	NoteSendListener(NoteEdit politeEdit){
		noteEdit=politeEdit;
	}
	/**
	 * create a task to send a message
	 * close noteEdit
	 */
	@Override
	public void onClick(View v) {
		ArrayList messageCache=new ArrayList();
		Context context=noteEdit.getApplicationContext();
		DatabaseHelper helper=DatabaseHelper.getInstance(context);
		try{
			//generate the message
			synchronized(helper){
				// Both calls sit inside one block synchronized on the helper, so other code that
				// synchronizes on it cannot run between the delete and the read.
				helper.markNoteDeleted(Long.valueOf(noteEdit.noteId), noteEdit.noteSource);
				messageCache=helper.getNotesByStatus(Integer.valueOf(3), null);
			}
			// The task is started only when all three checks pass; otherwise the collected notes
			// are dropped for this click.
			if(CloudUtils.createCloudService()!=null
				&&CloudUtils.createCloudService().isRunning()
				&&NetworkState.getState(noteEdit.getApplicationContext())!=NetworkState.NONE){
				new MessageFilterTask(CloudUtils.createCloudService(),TextCache.getInstance(noteEdit.getApplicationContext()),TextHandler.getInstance(),FileType.TEXT)
					.execute(new ArrayList[]{messageCache});
			}
		}
		catch(Exception e){
			
		}
		// Reached even when a step above throws, because the catch takes every Exception.
		noteEdit.finish();
		
	}

}
