/*
 * Gathers, for every data center listed in the local database, the pending shares grouped by
 * owner, then decides whether to notify the user. doInBackground runs loadAccounts on a worker
 * thread: it reads the distinct data center IDs while holding a lock on the DatabaseHelper
 * singleton, sends one request per center with the same credential headers, and merges the
 * per-owner lists into one map. onPostExecute passes that map to onAccountsLoaded on the main
 * thread. A notification is shown only when PushService.mainProcessKey reads false and at least
 * one owner has a non-empty list.
 */
package ca.galdanex.camera;

import android.os.AsyncTask;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.GetQContentForVfWithPwdRequest;
import ca.galdanex.sync.SyncException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class AccountSyncTask extends AsyncTask<Void, Void, HashMap>{
	String email = null;
	String normalHashedPwd = null;
	String loginHashedPwd = null;
	String clientUniqueId = null;
	
	public AccountSyncTask(String email, String normalHashedPwd, 
			String loginHashedPwd, String clientUniqueId){
		this.loginHashedPwd = loginHashedPwd;
		this.normalHashedPwd = normalHashedPwd;
		this.email = email;
		this.clientUniqueId = clientUniqueId;
	}
	
	protected HashMap loadAccounts(Void... arg0) {
		// get the distinct data center IDs
	    ArrayList dataCenters = new ArrayList();
	    DatabaseHelper dbHelper = DatabaseHelper.getInstance(PushService.appContext);
	    try {
	    	synchronized(dbHelper) {
	    		// If this read fails, dataCenters stays empty, so the loop below never runs and an
	    		// empty map is returned.
	    		dataCenters = dbHelper.getDistinctDataCenterIds();
	    	}
	    } catch (Exception e) {
	    	//keep the empty list
	    }
	    //fetch the updated QM content of each center
	    HashMap accounts = new HashMap<String,ArrayList<String>>();
	    for (Object datacenterId: dataCenters){
			// The headers are rebuilt for each center, so each request gets its own map.
			HashMap headers = new HashMap();
			headers.put("EmailID", email);
			headers.put("NormalHashedpwd0", normalHashedPwd);
			headers.put("loginhashed1pwd", loginHashedPwd);
			headers.put("ClientUniqueID", clientUniqueId);
	    	// A SyncException or ParseTreeErrorException only skips the current center; lists
	    	// already merged from earlier centers are kept.
	    	try {
	    		GetQContentForVfWithPwdRequest result = new GetQContentForVfWithPwdRequest(
    					(Integer)datacenterId, new ParseTreeHash(headers), PushService.appContext);
	    		result.execute();
	    		HashMap shares = result.getSharesByVfOwner();
	    		for (Object owner : shares.keySet()) {
	    			// Lists for an owner seen at several centers are concatenated, e.g. owner A
	    			// with [x] from the first center and [y] from the second ends with [x, y]; the
	    			// first center's list object is the one stored and then extended.
	    			ArrayList existing = (ArrayList) accounts.get(owner);
	    			if (existing == null) {
	    				accounts.put(owner, shares.get(owner));
	    			} else {
	    				existing.addAll((ArrayList) shares.get(owner));
	    			}
	    		}
	    	} catch (SyncException e) {
	    		//log error message
				e.printStackTrace();
	        } catch (ParseTreeErrorException e) {
	    	    //log error message
				e.printStackTrace();
			}
	    }
	    return accounts;
	}
	
	// notify when the service is not in the foreground and any account has shared IDs
	protected void onAccountsLoaded(HashMap accounts){
		boolean hasRequests = false;
		for(Object key: accounts.keySet()){
			String accountEmail = (String)key;
		    ArrayList sharedIds = (ArrayList)accounts.get(accountEmail);
		    // hasRequests becomes true once any owner has at least one shared ID; later owners
		    // cannot reset it.
		    if (!sharedIds.isEmpty()){
		    	hasRequests = true;
	        }
		}
		boolean foreground;
		// The flag is read inside a block synchronized on the flag itself, and the value is copied
		// out before it is tested.
		synchronized (PushService.mainProcessKey) {
			foreground = PushService.mainProcessKey;
		}
		if (!foreground){
		    if (hasRequests){
		    	//notify a qm operation needs attention
			    NotificationHelper notifier = NotificationHelper.getInstance(
			    		PushService.appContext);
			    notifier.showQmNotification(PushService.appContext);
		    }
		}
	}

	@Override
	protected HashMap doInBackground(Void... arg0) {
		return loadAccounts(arg0);
	}

	@Override
	protected void onPostExecute(HashMap accounts) {
		onAccountsLoaded(accounts);
	}
}
