/*
 * Refreshes the local contact list from the server. Each contact is upserted as a user and given a
 * data-center row, all in one locked block on a single writable database. After that,
 * refreshPendingVfs runs whether or not the contact block succeeded. The user maps returned by
 * upsertUser are sent to the notification helper and kept for getContacts.
 */
package ca.galdanex.sync;

import android.database.sqlite.SQLiteDatabase;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GetContactListRequest extends BetaLoginTask {

    /**
     * Holds the contacts from the last parseResponse; until that runs, it is an empty list.
     */
    ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();

    public GetContactListRequest(ParseTreeHash requestHash)
			throws ParseTreeErrorException, SyncRetryException {
		super("GetContactList", requestHash, RequestMethod.POST);

		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;",";");
		responseTemplate = new ParseTreeTemplateKey("[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;PUBLICKEY;USERTYPE;INVITEMSG;]", ";");
	}

	@Override
	protected void fillRequest(ParseTreeHash requestHash) {

	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash,
			ParseTreeObject response) {

		DatabaseHelper database = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

		// Sync contacts
		try {
			// Fill up the list
            synchronized (database) {
                SQLiteDatabase mDB = database.getWritableDatabase();
                for (int i = 0; i < response.ArraySize(); i++) {
                    String invitemsg = response.get(i).get("INVITEMSG").get();
                    String emailid = response.get(i).get("EMAILID").get();
                    // upsertUser returns a map describing the contact, or null; only non-null maps
                    // are notified and kept.
                    HashMap<String, String> vrContactData = database.upsertUser(response.get(i).get("LOGINEMAIL").get(), emailid, "", response
                            .get(i).get("PUBLICKEY").get(), Integer.valueOf(response
                            .get(i).get("USERTYPE").get()), 1, invitemsg, "", mDB);

                    if(vrContactData != null)
                        mList.add(vrContactData);

                    // An exception, for example from a non-numeric DATACENTERID, ends the loop,
                    // but the contacts already collected in mList are still notified and stored.
                    database.upsertUserDataCenter(emailid, Integer.valueOf(response
                            .get(i).get("DATACENTERID").get()), Integer
                            .valueOf(response.get(i).get("DATACLUSTERID").get()), mDB);
                }

                mDB.close();

            }

        } catch (Exception ex) {
            // unable to refresh contact list
        }

		try {
			synchronized (database) {
				// Runs after the contact upserts, even if they failed, and its errors are ignored.
				database.refreshPendingVfs();
			}
		} catch (Exception e) {
		}

        NotificationHelper notificationHelper = NotificationHelper.getInstance(SyncUtils.appContext);
        if (notificationHelper != null)
            notificationHelper.addContactChanges(mList);

        contacts = mList;

		// Always reports success; callers learn about failures only through a shorter getContacts
		// list.
		return ("SUCCESS");
	}

    public ArrayList<HashMap<String, String>> getContacts() {
        return contacts;
    }
}
