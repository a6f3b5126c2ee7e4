/*
 * Builds a share ParseTreeHash for the activity's contact and owner from the database on a
 * background thread. onPostExecute then sends it through WebSocketManager on the UI thread, as the
 * contentTemplate fields joined with ';'. When MessageBuilder.createShare returns null, nothing is
 * sent.
 */
package ca.galdanex.camera;

import android.os.AsyncTask;

import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.MessageBuilder;
import ca.galdanex.sync.WebSocketManager;

class SaveParseTreeTask extends AsyncTask<Void, Void, ParseTreeHash> {
	final ContactMessageActivity2 activity;
	SaveParseTreeTask (ContactMessageActivity2 activity) {
		super();
		this.activity = activity;
	}
	
	protected ParseTreeHash loadParseTree(Void... params) {
		ParseTreeHash sharingParseTree = MessageBuilder.createShare(
				DatabaseHelper.getInstance(activity.getApplicationContext()),
				activity.contactName, activity.ownerName);
    	return sharingParseTree;
	}
	
	protected void saveParseTree(ParseTreeHash sharingParseTree) {
		if (null != sharingParseTree) {
			// The send happens in onPostExecute, so it runs on the UI thread only after the
			// background build has finished.
			WebSocketManager.getInstance(activity.getApplicationContext()).send(
					Syntax.serializeArrayList(sharingParseTree.toList(WebSocketManager.contentTemplate),
			  ";"));
		}
	}

	@Override
	protected ParseTreeHash doInBackground(
			Void... params) {
		return loadParseTree(params);
	}
	@Override
	protected void onPostExecute(ParseTreeHash sharingParseTree) {	
		saveParseTree(sharingParseTree);
	}
}
