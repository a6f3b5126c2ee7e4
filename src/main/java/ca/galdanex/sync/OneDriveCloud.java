/*
 * OneDrive-backed SyncingStorage kept as a process-wide singleton, whose auth client, session and
 * connect client live in static fields shared with the two listener classes. connect builds a
 * LiveAuthClient and initializes it with OneDriveLoginListener; that listener, or
 * OneDriveAuthListener after an interactive login, fills in the session and client, and the file
 * operations then call connectClient directly. Files are found by listing a folder and matching
 * names, and folders by a search request. Remote failures come back as false, an empty string, an
 * empty stream or null rather than as exceptions.
 */
package ca.galdanex.sync;

import android.app.Activity;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveCloud extends SyncingStorage {

	/**
	 * Assigned only in connect, and login dereferences it, so connect must run before login.
	 */
	static LiveAuthClient authClient = null;
	static LiveConnectSession session = null;
	static LiveConnectClient connectClient = null;
	static OneDriveCloud instance = null;

	OneDriveCloud() {
	}

	/**
	 * The result of this interactive login arrives at OneDriveAuthListener, which stores the
	 * session and client.
	 */
	void login(final Activity activity, final Iterable scopes) {
		authClient.login(activity, scopes, new OneDriveAuthListener(this, activity));
	}

	public static OneDriveCloud getInstance() {
		if (instance == null) {
			instance = new OneDriveCloud();
		}

		return instance;
	}

	@Override
	public Boolean delete2(String provider, final String id, final FileType type) {
		boolean result = false;
		String fileNodeId = findFileId(type.getCustomPath(), id);

		// findFileId returns an empty string when no name matches or the listing fails, and then
		// nothing is deleted.
		if (!fileNodeId.isEmpty()) {
			try {
				connectClient.delete(fileNodeId);
				result = true;
			} catch (LiveOperationException e) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public Boolean write(String provider, final String id, final FileType type, final ByteArrayOutputStream contentBytes) {
		boolean result = false;

		try {
			connectClient.upload(type.getCustomPath(), id,
					new ByteArrayInputStream(contentBytes.toByteArray()));
			result = true;
		} catch (LiveOperationException e) {
			result = false;
		}

		return result;
	}

	@Override
	protected String resolvePath(String parentId, final String path) {
		String result = "";

		try {
			// Search matches on query text, so the results are filtered below on exact name,
			// folder type and parent.
			LiveOperation searchOp = connectClient.get("me/skydrive/search?q=" + path);
			JSONArray rawFileNodeList = searchOp.getResult().getJSONArray("data");
			boolean found = false;

			for (int i = 0; i < rawFileNodeList.length(); ++i) {
				JSONObject rawFileNode = rawFileNodeList.getJSONObject(i);

				if (rawFileNode.getString("name").equals(path) &&
						rawFileNode.getString("type").equals("folder") &&
						rawFileNode.getString("parent_id").contains(parentId)) {
					found = true;
					result = rawFileNode.getString("id");
					break;
				}
			}

			// No matching folder yet: create it under the parent
			if (!found) {
				JSONObject body = new JSONObject();
				body.put("name", path);
				body.put("type", "folder");
				LiveOperation uploadOp = connectClient.post(parentId, body);
				// The id of the new folder is read from the post response.
				result = uploadOp.getResult().getString("id");
			}
		} catch (JSONException e) {
		} catch (LiveOperationException e) {
		}

		return result;
	}

	@Override
	public ArrayList list2(String provider) {
		ArrayList<String> result = new ArrayList<String>();

		if (connectClient != null && session != null && !session.isExpired()) {
			try {
				LiveOperation fileNodeList = connectClient.get("/" + provider + "/files");
				JSONArray rawFileNodeList = fileNodeList.getResult().getJSONArray("data");

				for (int i = 0; i < rawFileNodeList.length(); ++i) {
					JSONObject rawFileNode = rawFileNodeList.getJSONObject(i);

					if (rawFileNode.getString("type").equals("file")) {
						result.add(rawFileNode.getString("name"));
					}
				}
			} catch (LiveOperationException e) {
				result = null;
			} catch (JSONException e) {
				result = null;
			}
		}

		return result;
	}

	@Override
	public void connect(Activity activity) {
		// Nothing is set up without an activity, or while a client and an unexpired session
		// already exist.
		if (activity == null ||
				connectClient != null && session != null && !session.isExpired()) {
			return;
		}

		authClient = new LiveAuthClient(activity.getApplicationContext(), "YOUR_ONEDRIVE_CLIENT_ID");
		// The same scope list is handed to the listener, so a later interactive login asks for the
		// same scopes.
		Iterable<String> scopes = Arrays.asList("wl.signin", "wl.basic", "wl.skydrive",
					"wl.skydrive_update", "wl.offline_access");
		// running stays false until one of the listeners reports CONNECTED.
		running = false;

		OneDriveLoginListener listener = new OneDriveLoginListener(this, activity, scopes);

		// The result goes to OneDriveLoginListener, which either completes the connection or falls
		// back to linking the account and an interactive login.
		authClient.initialize(scopes, listener);
	}

	@Override
	public ByteArrayOutputStream read(String provider, final String id, final FileType type) {
		final int MAX_ATTEMPTS = 10;
		String fileNodeId = findFileId(type.getCustomPath(), id);
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		if (!fileNodeId.isEmpty()) {
			boolean done = false;

			for (int i = 0; i < MAX_ATTEMPTS && !done; ++i) {
				String downloadUrl;

				try {
					LiveOperation fileNode = connectClient.get(fileNodeId);
					// Each attempt fetches the file node again to read its current source URL.
					downloadUrl = fileNode.getResult().getString("source");
					result = CloudUtils.downloadUrl(downloadUrl);

					// A download that fails ArchiveUtil.isComplete is discarded, so an incomplete
					// body is not returned.
					if (ArchiveUtil.isComplete(result, 4)) {
						done = true;
					} else {
						result = new ByteArrayOutputStream();
					}
				} catch (LiveOperationException e) {
				} catch (JSONException e) {
				}

				// The pause also follows the tenth failed attempt, so a file that never passes the
				// check costs 10 requests and 20 seconds of sleep.
				if (!done) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * Lists /path/files and returns the id of the first entry whose name equals id, or an empty
	 * string when none matches or a request or JSON read fails.
	 */
	protected String findFileId(String path, final String id) {
		String result = "";

		try {
			LiveOperation fileNodeList = connectClient.get("/" + path + "/files");
			JSONArray fileNodeListArray = fileNodeList.getResult().getJSONArray("data");

			for (int i = 0; i < fileNodeListArray.length(); ++i) {
				JSONObject fileNode = fileNodeListArray.getJSONObject(i);

				if (fileNode.getString("name").equals(id)) {
					result = fileNode.getString("id");
					break;
				}
			}
		} catch (LiveOperationException e) {
		} catch (JSONException e) {
		}

		return result;
	}

	@Override
	public void stop() {
		super.stop();
		connectClient = null;
		session = null;
		running = false;
	}

	@Override
	public void release() {
		parsePath(FileType.TEXT.getRemoteFolder());
		parsePath(FileType.PHOTO.getRemoteFolder());
	}

	@Override
	protected String getRootFolder() {
		String rootFolder = "";

		try {
			LiveOperation getRootOp = connectClient.get("me/skydrive");
			rootFolder = getRootOp.getResult().getString("id");
		} catch (LiveOperationException e) {
		} catch (JSONException e) {
		}

		return rootFolder;
	}
}
