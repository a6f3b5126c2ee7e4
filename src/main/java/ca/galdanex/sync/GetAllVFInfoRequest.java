/*
 * Converts the server's array of VFs into two lists that are passed together to
 * DatabaseHelper.syncVfs: one column map per VF, and one list of member EMAILIDs per VF at the
 * same index. While reading each VF's members, it upserts each member's user and data-center rows,
 * and then the owner's data center. Every database step holds the lock on the shared
 * DatabaseHelper instance. Failures set the result to "FAIL" but do not stop the loop. The VF
 * names that syncVfs returns go to NotificationHelper.addNewConversations.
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

/**
 * Sync request that fetches every VF of the current user together with its
 * members, stores the member data in the database and reports the synced
 * VFs to the notification helper.
 */
public class GetAllVFInfoRequest extends BetaLoginTask {

	public GetAllVFInfoRequest(ParseTreeHash requestHash) throws ParseTreeErrorException,
	SyncRetryException {
		super("GetAllVFInfo", requestHash, RequestMethod.POST);

		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;", ";");
		responseTemplate= new ParseTreeTemplateKey("[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;ISFORMAL;" +
				"[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;ACCEPTANCE;];]",";");
	}

	@Override
	protected void fillRequest(ParseTreeHash requestHash) {
	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash,
			ParseTreeObject response) throws ParseTreeErrorException {

		String result = "SUCCESS";

		if (response.isArray()) {

			// The following code fills up an hashmap array list which is
			// then used as a bridge to transfer the vrvfplist info
			// to the database.

			ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
			// Holds one member list per VF and stays index-aligned with mList, because both lists
			// grow only in the same branch; syncVfs pairs row k with member list k.
			ArrayList<ArrayList<String>> mMemberLists = new ArrayList<ArrayList<String>>();
			DatabaseHelper database = DatabaseHelper.getInstance(SyncUtils.appContext);

			for (int i = 0; i < response.ArraySize(); ++i) {
				HashMap<String, String> finfo = new HashMap<String, String>();
				String qName = response.get(i).get("VFNAME").get();
				String owner = response.get(i).get("OWNER").get();
				finfo.put("VFNAME", qName);
				finfo.put("OWNER", owner);
				finfo.put("ISFORMAL", response.get(i).get("ISFORMAL").get());

				// Reads the key of the first array entry in the response template and uses it to
				// fetch this VF's member array, so the lookup follows the template string.
				String mailTemplateKey = responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKey();

				String conversationTitle = "";
				ArrayList<String> displayMemberList = new ArrayList<String>();
				ArrayList<String> rawMemberList = new ArrayList<String>();

				ParseTreeObject members = response.get(i).get(mailTemplateKey);
				// A VF whose member field is not an array is dropped completely: it reaches
				// neither list and so is never passed to syncVfs.
				if (members.isArray()) {
					try {
						synchronized (database) {
							SQLiteDatabase mDB = database.getWritableDatabase();
							for (int j = 0; j < members.ArraySize(); j++) {
								database.upsertUserByEmail(members.get(j).get("LOGINEMAIL").get(),
										members.get(j).get("EMAILID").get(), mDB);
								database.upsertUserDataCenter(members.get(j).get("EMAILID").get(),
										Integer.valueOf(members.get(j).get("DATACENTERID").get()),
										Integer.valueOf(members.get(j).get("DATACLUSTERID").get()), mDB);

								// The member whose EMAILID equals OWNER supplies the title, and
								// every other member's LOGINEMAIL goes to the display list; for
								// owner ids a and b this gives title a's login and display list
								// [b's login].
								String memberEmail = members.get(j).get("EMAILID").get();
								if (!memberEmail.equals(owner))
									displayMemberList.add(members.get(j).get("LOGINEMAIL").get());
								else
									conversationTitle = members.get(j).get("LOGINEMAIL").get();

								// Unlike the display list, this list keeps every member's EMAILID,
								// the owner's included.
								rawMemberList.add(members.get(j).get("EMAILID").get());
							}
							mDB.close();
						}
					} catch (Exception ex) {
						// An exception, such as a NumberFormatException from a non-numeric
						// DATACLUSTERID, ends this VF's member loop, yet the VF is still added
						// below with only the members read so far.
						result = "FAIL";
					}
					try {
						synchronized (database) {
							// The owner's data-center row is written separately from the members,
							// with null passed in place of an open database handle.
							database.upsertUserDataCenter(response.get(i).get("OWNER").get(), Integer.valueOf(response
									.get(i).get("DATACENTERID").get()),
									Integer.valueOf(response.get(i).get("DATACLUSTERID")
											.get()), null);
						}
					} catch (Exception ex) {
						result = "FAIL";
					}

					// If the owner is not among the members, conversationTitle stays "" when it is
					// joined with the other members' logins.
					finfo.put("DISPLAYNAME",
							DatabaseHelper.joinEncodedRecipients(conversationTitle, displayMemberList));
					mMemberLists.add(rawMemberList);
					mList.add(finfo);
				}
			}

			// Commit all changes to the database
			ArrayList<String> newVFList = null;
			try {
				synchronized (database) {
					// The array names which keys of each map syncVfs reads as columns, so a key
					// put into finfo but left out here is not synced.
					newVFList = database.syncVfs(mList, mMemberLists, new String[] { "VFNAME", "OWNER", "ISFORMAL", "DISPLAYNAME" });
				}
			} catch (Exception ex) {
				result = "FAIL";
			}

			NotificationHelper notificationHelper = NotificationHelper.getInstance(SyncUtils.appContext);
			if (notificationHelper != null)
				notificationHelper.addNewConversations(newVFList);
		}

		return (result);
	}
}
