/*
 * Client for a login protocol spread over several data centers, built on HTTP form posts whose
 * text replies carry values between marker tags, split on ';'. fetchServerList supplies the URL
 * lists that the other methods index by data center id. getDataCenterId picks the fastest center,
 * preDeviceLogin and deviceLogin are the two login steps, and ensureCredentialInCenter resolves a
 * user's cluster in one center. Every use of the shared DatabaseHelper instance sits inside
 * synchronized(dh). Most failures are caught and come back as an empty list or string, -1, or a
 * loginerror status.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

import ca.galdanex.sync.DatabaseHelper;

public class LoginService {
	/**
	 * Bootstrap server base, replaced by the galdanex.firstUrl system property when that is set.
	 */
	private static final String FIRST_URL = "https://ws.photoservice.example";
	private static final String CLIENT_CODE = "YOUR_CLIENT_CODE";
	/**
	 * Required size of a server list, matching fetchServerList's three URL lists; callers treat
	 * anything smaller, like its empty failure result, as no server list.
	 */
	private static final int NUM_DATACENTERS = 3;
	private static final long ONE_DAY_IN_MILLI = 86400000L;

	/**
	 * Returns a data center index, or -1. A cached id under a day old is reused; otherwise every
	 * server in list 1 is timed and the fastest is saved with the current time. When none answers,
	 * an existing cached id is returned, even an expired one, without being saved.
	 */
	public static int getDataCenterId(Context context) {
		int dataCenterId = -1;
		DatabaseHelper dh = DatabaseHelper.getInstance(context);
		HashMap tmInfo = new HashMap();

		// A failed read leaves tmInfo empty and forces a fresh probe.
		try {
			synchronized (dh) {
				tmInfo = dh.getLocalDataCenter();
			}
		} catch (Exception ex) {
		}

		// A cached data center is reused for one day; otherwise the fastest responding one is chosen
		if (tmInfo.containsKey("DATACENTERID") && tmInfo.containsKey("DATACENTERTIMESTAMP")
				&& System.currentTimeMillis() - Long.valueOf((String) tmInfo.get("DATACENTERTIMESTAMP")) <= ONE_DAY_IN_MILLI) {
			dataCenterId = Integer.valueOf((String) tmInfo.get("DATACENTERID"));
		} else {
			ArrayList dataCenterlist = fetchServerList(context);

			if (dataCenterlist.size() < NUM_DATACENTERS) return dataCenterId;

			int bestDataCenterId = -1;
			// Start value of 1,000,000,000 ms, so any answered probe wins the first comparison.
			long shortestRoundTripTime = 1000000000L;

			ArrayList webServersList = (ArrayList) dataCenterlist.get(1);

			for (int i = 0; i < webServersList.size(); i++) {
				String dataCenter = (String) webServersList.get(i);
				long timeStart = System.currentTimeMillis();

				ArrayList dc = new ArrayList();
				dc.add(new BasicNameValuePair("submitted", "1"));

				try {
					// The timing covers the whole request. A server that throws or is unreachable
					// (null) is skipped and cannot win.
					if (HttpClientHelper.postForm(dataCenter + "/deviceregister.php", dc, true, "non") == null)
						continue;

					long timeEnd = System.currentTimeMillis();
					long roundTripTime = timeEnd - timeStart;

					// A tie keeps the earlier server; times of 120, 80 and 95 ms pick index 1.
					if (roundTripTime < shortestRoundTripTime) {
						shortestRoundTripTime = roundTripTime;
						bestDataCenterId = i;
					}
				} catch (Exception e) {
				}
			}

			if (bestDataCenterId >= 0) {
				try {
					synchronized (dh) {
						dh.replaceDataCenter(bestDataCenterId, System.currentTimeMillis());
					}
				} catch (Exception e) {
				}
			}

			if (bestDataCenterId < 0 && tmInfo.containsKey("DATACENTERID"))
				bestDataCenterId = Integer.valueOf((String) tmInfo.get("DATACENTERID"));

			dataCenterId = bestDataCenterId;
		}

		return dataCenterId;
	}

	/**
	 * First login step: looks up the home center and cluster, then posts the credentials,
	 * AppState's encodeKeyPart() value and the Android id to that center's predeviceLogin.php.
	 * Returns a ';'-separated record of at least six fields, "ForcePwdChange", a Rejected_ code,
	 * "ACCOUNTNOTEXIST", or "" when the server list is missing, the reply is unrecognised or
	 * anything throws.
	 */
	public static String preDeviceLogin(String loginEmailAddress, String hashedpwd, Context context) {
		String pDeviceLoginInfo;

		ArrayList firstReturn = fetchServerList(context);

		if (firstReturn.size() < NUM_DATACENTERS) {
			pDeviceLoginInfo = "";
		} else {
			ArrayList secondReturn = fetchHomeCenterAndCluster(loginEmailAddress);

			// fetchHomeCenterAndCluster also returns an empty list when its request fails, and
			// that too is reported as ACCOUNTNOTEXIST.
			if (secondReturn.size() == 0) {
				pDeviceLoginInfo = "ACCOUNTNOTEXIST";
			} else {
				int homeDataCenter = (Integer) secondReturn.get(0);
				String preDeviceLoginAddress = ((ArrayList) firstReturn.get(1)).get(homeDataCenter) + "/predeviceLogin.php";

				try {
					int homeCluster = (Integer) secondReturn.get(1);

					ArrayList dc = new ArrayList();
					dc.add(new BasicNameValuePair("submitted", "1"));
					dc.add(new BasicNameValuePair("curemail", loginEmailAddress));
					dc.add(new BasicNameValuePair("normalhashedpwd", hashedpwd));
					dc.add(new BasicNameValuePair("oriMacHex", AppState.getInstance().encodeKeyPart()));

					String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
					// ANDROID_ID may be null; NOID is sent instead.
					if (null == android_id) android_id = "NOID";
					dc.add(new BasicNameValuePair("androidid", android_id));

					String response = HttpClientHelper.postForm(preDeviceLoginAddress, dc, true, "non");
					String returnVal = response.toString();

					// Branches test markers in order, so a reply holding several is classified by
					// the first match.
					if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("_pdlretstart") && returnVal.contains("_pdlretend")) {
						pDeviceLoginInfo = returnVal;
						Pattern regex = Pattern.compile("_pdlretstart_(.*?)_pdlretend_");
						Matcher regexMatcher = regex.matcher(pDeviceLoginInfo);
						regexMatcher.find();
						// group() includes the tags, hence the replaceAll calls. '.' does not
						// cross line breaks, so a multi-line payload makes find() fail and group()
						// throw, ending in "".
						pDeviceLoginInfo = regexMatcher.group().replaceAll("_pdlretstart_", "").replaceAll("_pdlretend_", "");

						String[] pDLIArray = pDeviceLoginInfo.split(";");

						// A record shorter than six fields throws here and yields "".
						String recreateddevicetimestamp = pDLIArray[4];
						String recreatedregistrationcount = pDLIArray[5];

						DatabaseHelper dh = DatabaseHelper.getInstance(context);
						synchronized (dh) {
							// Field 0 is linked to the home center and cluster with flag 1;
							// LoginTask passes this same field to deviceLogin as its email.
							dh.upsertDataCenterLink(pDLIArray[0], homeDataCenter, homeCluster, 1);
						}
					} else if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("_pdlfpcstart_succeed_pdlfpcend_")) {
						// Password change required: the message's username, alphalambda, device
						// timestamp and registration count are stored as a pending AccountStore
						// user with the current session id.
						pDeviceLoginInfo = returnVal;

						Pattern regex = Pattern.compile("_pdlmessagestart(.*?)_pdlmessageend");
						Matcher regexMatcher = regex.matcher(pDeviceLoginInfo);
						regexMatcher.find();
						pDeviceLoginInfo = regexMatcher.group();

						pDeviceLoginInfo = pDeviceLoginInfo.replaceAll("_pdlmessagestart", "");
						pDeviceLoginInfo = pDeviceLoginInfo.replaceAll("_pdlmessageend", "");

						String[] pDLIArray = pDeviceLoginInfo.split(";");
						String tmpusername = pDLIArray[0];
						String tmpalphalambda = pDLIArray[1];
						String tmpdevicetimestamp = pDLIArray[2];
						String tmpregistrationcount = pDLIArray[3];

						String thesessid = HttpClientHelper.sessionId;

						AccountStore accountManager = AccountStore.getInstance(context);
						synchronized (accountManager) {
							accountManager.insertUser("Users", tmpusername, "empty_hashed1pwd", loginEmailAddress, thesessid, "0", AccountStore.LOGIN_STATUS_PENDING, 1, loginEmailAddress, hashedpwd, tmpalphalambda, tmpdevicetimestamp, tmpregistrationcount);
						}

						pDeviceLoginInfo = "ForcePwdChange";
					} else if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("PWDError")) {
						// A PWDError reply with none of these sub-markers becomes
						// Rejected_pwderror.
						if (returnVal.contains("THISISTHEOLDTEMPPWD")) pDeviceLoginInfo = "Rejected_THISISTHEOLDTEMPPWD";
						else if (returnVal.contains("SHOULDUSETEMPPWD")) pDeviceLoginInfo = "Rejected_SHOULDUSETEMPPWD";
						else if (returnVal.contains("ACCOUNTNOTEXIST")) pDeviceLoginInfo = "Rejected_ACCOUNTNOTEXIST";
						else if (returnVal.contains("NOTCONFIRMYET")) pDeviceLoginInfo = "Rejected_NOTCONFIRMYET";
						else pDeviceLoginInfo = "Rejected_pwderror";
					} else if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("ACCOUNTNOTEXIST")) {
						pDeviceLoginInfo = "ACCOUNTNOTEXIST";
					} else {
						pDeviceLoginInfo = "";
					}
				} catch (Exception e) {
					pDeviceLoginInfo = "";
				}
			}
		}

		return pDeviceLoginInfo;
	}

	/**
	 * Asks the bootstrap server for the user's home data center and cluster:
	 * "_gmhccstart_2;5_gmhccend_" gives [2, 5] as Integers. A missing marker, a short or
	 * non-numeric field, or a failed request gives an empty list.
	 */
	public static ArrayList fetchHomeCenterAndCluster(String loginEmailAddress) {
		ArrayList homecenterAndcluster = new ArrayList();

		try {
			ArrayList dc = new ArrayList();
			dc.add(new BasicNameValuePair("submitted", "1"));
			dc.add(new BasicNameValuePair("curemail", loginEmailAddress));
			dc.add(new BasicNameValuePair("clientcode", CLIENT_CODE));

			String response = HttpClientHelper.postForm(System.getProperty("galdanex.firstUrl", FIRST_URL) + "/GetMyHomeCenterAndCluster.php", dc, true, "non");
			String returnVal = response.toString();

			if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("_gmhccstart_") && returnVal.contains("_gmhccend_")) {
				String startTag = "_gmhccstart_";
				String endTag = "_gmhccend_";

				String patternStr = startTag + "(.*?)" + endTag;
				Pattern regex = Pattern.compile(patternStr);
				Matcher regexMatcher = regex.matcher(returnVal);
				regexMatcher.find();
				returnVal = regexMatcher.group();

				returnVal = returnVal.replaceAll(startTag, "");
				returnVal = returnVal.replaceAll(endTag, "");

				String[] homeDatacenterCluster = returnVal.split(";");
				int homeDCenter = Integer.valueOf(homeDatacenterCluster[0]);
				int homeCluster = Integer.valueOf(homeDatacenterCluster[1]);

				homecenterAndcluster.add(homeDCenter);
				homecenterAndcluster.add(homeCluster);
			}
		} catch (Exception e) {
		}

		return homecenterAndcluster;
	}

	/**
	 * Second login step: posts the email and a salted hash of both password hashes to the
	 * DeviceLogin.php of the home center stored locally for curEmail. dataClusterId 0 sends
	 * submitted=1, any other value 2. The map always holds "status". The user, session and hash
	 * keys are added only for a reply containing MyPhoto.com, and the status is loginsucceeded
	 * only if that reply also yields a non-empty username.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"}) public static HashMap deviceLogin(int dataClusterId, String curEmail, String hashed1pwd, String normalhashedpwd, Context context) {
		HashMap tmpbigmsg = new HashMap();

		ArrayList firstReturn = fetchServerList(context);

		DatabaseHelper dh = DatabaseHelper.getInstance(context);
		ArrayList secondReturn = new ArrayList();
		synchronized (dh) {
			secondReturn = dh.getHomeDataCenter(curEmail);
		}

		// Without both a server list and a stored home center of two or more entries, loginerror
		// is returned with no request.
		if (firstReturn.size() >= NUM_DATACENTERS && secondReturn.size() >= 2) {
			int homeDataCenter = (Integer) secondReturn.get(0);

			String loginAddress = ((ArrayList) firstReturn.get(1)).get(homeDataCenter) + "/DeviceLogin.php";

			String doublehashedpwd = LoginActivity.hashCredentialsSalted(normalhashedpwd, hashed1pwd);

			try {
				ArrayList dc = new ArrayList();
				if (dataClusterId == 0) dc.add(new BasicNameValuePair("submitted", "1"));
				else dc.add(new BasicNameValuePair("submitted", "2"));
				dc.add(new BasicNameValuePair("email", curEmail));
				dc.add(new BasicNameValuePair("password", doublehashedpwd));

				String response = HttpClientHelper.postForm(loginAddress, dc, false, "non");
				String returnVal = response.toString();

				if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("MyPhoto.com")) {
					String username = "";
					String tmpsessid = HttpClientHelper.sessionId;
					String tmpcloginemail = "";
					String tmpalphalambda = "";

					if (returnVal.contains("_dlgretstart_") && returnVal.contains("_dlgretend_")) {
						String startTag = "_dlgretstart_";
						String endTag = "_dlgretend_";

						String patternStr = startTag + "(.*?)" + endTag;
						Pattern regex = Pattern.compile(patternStr);
						Matcher regexMatcher = regex.matcher(returnVal);
						regexMatcher.find();
						String loginInfo = regexMatcher.group();

						loginInfo = loginInfo.replaceAll(startTag, "");
						loginInfo = loginInfo.replaceAll(endTag, "");

						String[] firstReturnArray = loginInfo.split(";");
						tmpcloginemail = firstReturnArray[0];
						username = firstReturnArray[1];
						tmpalphalambda = firstReturnArray[2];
					}

					if (username == null || username.isEmpty()) tmpbigmsg.put("status", "loginerror");
					else tmpbigmsg.put("status", "loginsucceeded");

					tmpbigmsg.put("username", username);
					tmpbigmsg.put("session", tmpsessid);
					tmpbigmsg.put("loginemail", tmpcloginemail);
					tmpbigmsg.put("hashed1pwd", hashed1pwd);
					tmpbigmsg.put("alphalambda", tmpalphalambda);

					if (returnVal.contains("BETAHASBEENSET")) tmpbigmsg.put("VeriCodeExistOnServer", "1");
					else tmpbigmsg.put("VeriCodeExistOnServer", "0");
				} else if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("<title>Login</title>")) {
					tmpbigmsg.put("status", "login_rejected");
				} else {
					tmpbigmsg.put("status", "loginerror");
				}
			} catch (Exception e) {
				tmpbigmsg.put("status", "loginerror");
			}
		} else {
			tmpbigmsg.put("status", "loginerror");
		}

		return tmpbigmsg;
	}

	/**
	 * Returns the user's cluster id in dataCenter, or -1. A locally stored link of 0 or more is
	 * returned without a request. Otherwise that center's predeviceLogin.php gets an
	 * EnsureCredentialInThisCenter command, and field 1 of the MESSAGEENCRED reply is used.
	 */
	public static int ensureCredentialInCenter(int dataCenter, String loginEmail, String hashed1pwd, String normalhashedpwd, Context context) {
		DatabaseHelper dh = DatabaseHelper.getInstance(context);
		int linkedClusterId = -1;

		synchronized (dh) {
			linkedClusterId = dh.getDataClusterId(loginEmail, dataCenter);
		}

		if (linkedClusterId >= 0) return linkedClusterId;

		try {
			ArrayList firstReturn = fetchServerList(context);

			if (firstReturn.size() < NUM_DATACENTERS) {
				return -1;
			}

			String doublehashedpwd = LoginActivity.hashCredentialsSalted(normalhashedpwd, hashed1pwd);

			ArrayList dc = new ArrayList();
			String clcredinthiscentermsg = "EnsureCredentialInThisCenter;" + loginEmail + ";" + doublehashedpwd + ";";
			dc.add(new BasicNameValuePair("cmd", clcredinthiscentermsg));

			String clcredinthiscenterAddress = ((ArrayList) firstReturn.get(1)).get(dataCenter) + "/predeviceLogin.php";

			String response = HttpClientHelper.postForm(clcredinthiscenterAddress, dc, true, "non");
			String returnVal = response.toString();

			if (returnVal != null && !returnVal.isEmpty() && returnVal.contains("MESSAGEENCREDSTART") && returnVal.contains("MESSAGEENCREDEND")) {
				String tmpbigmsg = returnVal;

				String startTag = "MESSAGEENCREDSTART";
				String endTag = "MESSAGEENCREDEND";

				String patternStr = startTag + "(.*?)" + endTag;
				Pattern regex = Pattern.compile(patternStr);
				Matcher regexMatcher = regex.matcher(tmpbigmsg);
				regexMatcher.find();
				tmpbigmsg = regexMatcher.group();

				tmpbigmsg = tmpbigmsg.replaceAll(startTag, "");
				tmpbigmsg = tmpbigmsg.replaceAll(endTag, "");

				String[] firstReturnArray = tmpbigmsg.split(";");

				int clusterInDataCenterHasToBeThere = Integer.valueOf(firstReturnArray[1]);

				synchronized (dh) {
					// The value is stored as received, even if negative; only the return is
					// clamped, so -3 is stored and -1 returned.
					dh.upsertDataCenterLink(loginEmail, dataCenter, clusterInDataCenterHasToBeThere, 0);
				}

				if (clusterInDataCenterHasToBeThere < 0) clusterInDataCenterHasToBeThere = -1;

				return clusterInDataCenterHasToBeThere;
			}

			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns three parallel URL lists; element j of each comes from the j-th group in the reply,
	 * and callers index list 1 by data center id. A stored copy of exactly three lists is returned
	 * without a request. Otherwise the lists are fetched, parsed and saved, and any failure
	 * returns an empty list.
	 */
	public static ArrayList fetchServerList(Context context) {
		DatabaseHelper dh = DatabaseHelper.getInstance(context);
		ArrayList tmpArrayList = new ArrayList();
		synchronized (dh) {
			tmpArrayList = dh.getDataCenterLinks();
		}

		if (tmpArrayList.size() == NUM_DATACENTERS) return tmpArrayList;

		ArrayList firstsecondthirdurl = new ArrayList();
		try {
			String response;

			ArrayList dc = new ArrayList();
			String msg = "GetServerInfo_withMailWeb";
			dc.add(new BasicNameValuePair("cmd", msg));
			dc.add(new BasicNameValuePair("clientcode", CLIENT_CODE));

			response = HttpClientHelper.postForm(System.getProperty("galdanex.firstUrl", FIRST_URL) + "/GetServerInfo_withMailWeb.php", dc, true, "non");
			// A null response makes toString() throw; the catch then yields the empty list.
			String someinfo = response.toString();

			if (someinfo != null && !someinfo.isEmpty() && someinfo.contains("_RPLGSurl_start") && someinfo.contains("_RPLGSurl_end")) {
				String startTag = "_RPLGSurl_start";
				String endTag = "_RPLGSurl_end";

				String patternStr = startTag + "(.*?)" + endTag;
				Pattern regex = Pattern.compile(patternStr);
				Matcher regexMatcher = regex.matcher(someinfo);
				regexMatcher.find();
				someinfo = regexMatcher.group();

				someinfo = someinfo.replaceAll(startTag, "");
				someinfo = someinfo.replaceAll(endTag, "");

				// Server URLs come in groups of three, starting after the first field
				String[] serverUrls = someinfo.split(";");
				ArrayList firsturl = new ArrayList();
				ArrayList secondurl = new ArrayList();
				ArrayList thirdurl = new ArrayList();

				// Field 0 is skipped and the rest are read in threes: "n;a1;b1;c1;a2;b2;c2" gives
				// [a1,a2], [b1,b2], [c1,c2], and an incomplete last group is dropped.
				for (int i = 1; i + 2 < serverUrls.length; i += 3) {
					firsturl.add(serverUrls[i]);
					secondurl.add(serverUrls[i + 1]);
					thirdurl.add(serverUrls[i + 2]);
				}

				firstsecondthirdurl.add(firsturl);
				firstsecondthirdurl.add(secondurl);
				firstsecondthirdurl.add(thirdurl);

				synchronized (dh) {
					dh.upsertDataCenters(firstsecondthirdurl);
				}

				return firstsecondthirdurl;
			}
		} catch (Exception e) {
		}

		return firstsecondthirdurl;
	}
}
