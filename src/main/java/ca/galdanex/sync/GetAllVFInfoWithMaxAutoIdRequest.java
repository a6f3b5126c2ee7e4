/*
 * Fetches every VF together with its members and its MAXTEXTAUTOID, and records them locally. For
 * each VF it builds a map of VFNAME, OWNER, ISFORMAL, MAXTEXTAUTOID and DISPLAYNAME, plus a list
 * of member EMAILIDs. Members and the owner are upserted into the user and data-center tables
 * under the DatabaseHelper lock. syncVfs then takes both index-aligned lists and the five column
 * names, and its returned list of new VFs is handed to the notification helper. Any caught failure
 * changes the returned status to "FAIL", but processing continues with the next VF.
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
 * Variant of GetAllVFInfoRequest that also requests the MAXTEXTAUTOID for
 * each VF.
 */
public class GetAllVFInfoWithMaxAutoIdRequest extends BetaLoginTask {

    public GetAllVFInfoWithMaxAutoIdRequest(ParseTreeHash requestHash) throws ParseTreeErrorException,
    SyncRetryException {
		super("GetAllVFInfo_withMaxAutoID", requestHash, RequestMethod.POST);
		
		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;", ";");
		responseTemplate= new ParseTreeTemplateKey("[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;ISFORMAL;" +
				"[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;ACCEPTANCE;];MAXTEXTAUTOID;]",";");	}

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
			
			ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>> ();
			// Kept in step with mList, since entries are appended to both only when the VF's
			// member field is an array.
			ArrayList<ArrayList<String>> mMemberLists = new ArrayList<ArrayList<String>>();
            DatabaseHelper database = DatabaseHelper.getInstance(SyncUtils.appContext);
			
			for (int i=0;i<response.ArraySize();++i) {
				HashMap<String, String> finfo = new HashMap<String, String>();
				
				String qName = response.get(i).get("VFNAME").get();
                String owner = response.get(i).get("OWNER").get();
				finfo.put("VFNAME", qName);
                finfo.put("OWNER", owner);
				finfo.put("ISFORMAL", response.get(i).get("ISFORMAL").get());
				// MAXTEXTAUTOID sits after the member array in the response template, and it
				// reaches the database only because it is also listed among the syncVfs columns.
				finfo.put("MAXTEXTAUTOID", response.get(i).get("MAXTEXTAUTOID").get());
				
				// Index 0 still selects the nested member array, because that array is the first
				// array entry in the template even though MAXTEXTAUTOID is added after it.
				String mailTemplateKey = responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKey();
				
				String conversationTitle = "";
				ArrayList<String> displayMemberList = new ArrayList<String>();
				ArrayList<String> rawMemberList = new ArrayList<String>();

				ParseTreeObject members = response.get(i).get(mailTemplateKey);
				// A VF without a member array is skipped entirely, along with its MAXTEXTAUTOID.
				if (members.isArray()) {
					try {
                        synchronized (database) {
                            SQLiteDatabase mDB = database.getWritableDatabase();
                            for (int j=0;j<members.ArraySize();j++) {
                                database.upsertUserByEmail(members.get(j).get("LOGINEMAIL").get(), members.get(j).get("EMAILID").get(), mDB);
                                database.upsertUserDataCenter(
                                        members.get(j).get("EMAILID").get(),
                                        Integer.valueOf(members.get(j).get("DATACENTERID").get()),
                                        Integer.valueOf(members.get(j).get("DATACLUSTERID").get()), mDB);

                                // Comparing EMAILID with OWNER splits the members: the owner's
                                // LOGINEMAIL becomes the title, and every other member's
                                // LOGINEMAIL goes to the display list.
                                String memberEmail = members.get(j).get("EMAILID").get();
                                if (!memberEmail.equals(owner))
                                    displayMemberList.add(members.get(j).get("LOGINEMAIL").get());
                                else
                                    conversationTitle = members.get(j).get("LOGINEMAIL").get();

								// This list keeps every member's EMAILID, including the owner's,
								// for syncVfs.
								rawMemberList.add(members.get(j).get("EMAILID").get());
                            }
                            mDB.close();
                        }
					} catch (Exception ex) {
						// A failure partway through keeps the members gathered so far, and the VF
						// is still added below.
						result = "FAIL";
					}
					// The owner's data center comes from the VF-level DATACENTERID and
					// DATACLUSTERID fields rather than from the member entries.
					try {
						synchronized (database) {
							database.upsertUserDataCenter(response.get(i).get("OWNER").get(), Integer.valueOf(response.get(i).get("DATACENTERID").get()),
									Integer.valueOf(response.get(i).get("DATACLUSTERID").get()), null);
						}
					} catch (Exception ex) {
						result = "FAIL";
					}

					// With owner a and members b and c, this joins a's login as the title with
					// [b's login, c's login].
					finfo.put("DISPLAYNAME", DatabaseHelper.joinEncodedRecipients(conversationTitle, displayMemberList));
					mMemberLists.add(rawMemberList);
					mList.add(finfo);
				}
			}
			
			// Commit all changes to the database
			ArrayList<String> newVFList = null;
			try {
				synchronized (database) {
					// Both lists must stay index-aligned, and each map must hold every listed
					// column, because syncVfs reads exactly these five keys.
					newVFList = database.syncVfs(mList, mMemberLists,
                            new String[]{"VFNAME", "OWNER", "ISFORMAL", "DISPLAYNAME", "MAXTEXTAUTOID"});
				}
			} catch (Exception ex) {
				result = "FAIL";
			}

			// newVFList is still null here if syncVfs threw.
			NotificationHelper notificationHelper = NotificationHelper.getInstance(SyncUtils.appContext);
			if (notificationHelper != null)
				notificationHelper.addNewConversations(newVFList);
		}
		
		return (result);
	}

}
