// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Answers the OneDrive REST paths the app uses from the session's "skydrive" folder: "me/skydrive"
 * (the root), "me/skydrive/search?q=NAME", "/ID/files", an item ID, post (new folder), upload and
 * delete. Folder ids are "folder." plus the path below the root, file ids "file." plus the path.
 * A file's "source" is an http URL served from this machine.
 */
public class LiveConnectClient {
	private static ServerSocket server = null;
	private static File servedDrive = null;

	private final File drive;

	public LiveConnectClient(LiveConnectSession session) {
		drive = new File(session.directory, "skydrive");
		drive.mkdirs();
		servedDrive = drive;
	}

	private File fileOf(String id) throws LiveOperationException {
		String path = id.replaceAll("^/+", "");
		if (path.startsWith("folder.") || path.startsWith("file.")) {
			String relative = path.substring(path.indexOf('.') + 1);
			if (!relative.contains(".."))
				return relative.isEmpty() ? drive : new File(drive, relative);
		}
		throw new LiveOperationException("resource_not_found: " + id);
	}

	private String idOf(File file) {
		String relative = drive.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
		return (file.isDirectory() ? "folder." : "file.") + relative;
	}

	private JSONObject describe(File file) throws LiveOperationException {
		try {
			JSONObject item = new JSONObject();
			item.put("id", idOf(file));
			item.put("name", file.equals(drive) ? "SkyDrive" : file.getName());
			item.put("type", file.isDirectory() ? "folder" : "file");
			item.put("parent_id", file.equals(drive) ? "" : idOf(file.getParentFile()));
			if (file.isFile()) {
				item.put("size", file.length());
				// Unlike the OneDrive service, whose "source" points at its own servers, this stub
				// points at a loopback server inside this process. The URL works only while the
				// process runs, and only for a file under the drive of the most recently built
				// client.
				item.put("source", "http://127.0.0.1:" + serverPort() + "/"
						+ URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
			}
			return item;
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	private static JSONObject data(JSONArray items) throws LiveOperationException {
		try {
			return new JSONObject().put("data", items);
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	private void search(File folder, String query, JSONArray found) throws LiveOperationException {
		File[] children = folder.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.getName().toLowerCase().contains(query.toLowerCase()))
				found.put(describe(child));
			search(child, query, found);
		}
	}

	public LiveOperation get(String path) throws LiveOperationException {
		if (path.equals("me/skydrive"))
			return new LiveOperation(describe(drive));
		if (path.startsWith("me/skydrive/search?q=")) {
			JSONArray found = new JSONArray();
			search(drive, path.substring("me/skydrive/search?q=".length()), found);
			return new LiveOperation(data(found));
		}
		if (path.endsWith("/files")) {
			File[] children = fileOf(path.substring(0, path.length() - "/files".length())).listFiles();
			if (children == null)
				throw new LiveOperationException("resource_not_found: " + path);
			JSONArray items = new JSONArray();
			for (File child : children)
				items.put(describe(child));
			return new LiveOperation(data(items));
		}
		File file = fileOf(path);
		if (!file.exists())
			throw new LiveOperationException("resource_not_found: " + path);
		return new LiveOperation(describe(file));
	}

	public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
		File folder;
		try {
			folder = new File(fileOf(path), body.getString("name"));
		} catch (JSONException e) {
			throw new LiveOperationException("request_body_invalid");
		}
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new LiveOperationException("cannot create " + folder.getName());
		return new LiveOperation(describe(folder));
	}

	public LiveOperation delete(String path) throws LiveOperationException {
		File file = fileOf(path);
		// File.delete removes only files and empty folders, so deleting a folder that still holds
		// items fails here with "cannot delete", whereas the OneDrive service deletes a folder
		// together with its contents.
		if (!file.exists() || file.equals(drive) || !file.delete())
			throw new LiveOperationException("cannot delete " + path);
		return new LiveOperation(new JSONObject());
	}

	public LiveOperation upload(String path, String filename, InputStream input) throws LiveOperationException {
		File folder = fileOf(path);
		if (!folder.isDirectory())
			throw new LiveOperationException("resource_not_found: " + path);
		File file = new File(folder, filename);
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
		return new LiveOperation(describe(file));
	}

	/**
	 * Starts, once per process, the loopback server that hands out file contents for "source".
	 */
	private static synchronized int serverPort() throws IOException {
		if (server == null) {
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread thread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							serve(server.accept());
						} catch (IOException e) {
						}
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
		return server.getLocalPort();
	}

	private static void serve(Socket socket) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String[] request = reader.readLine().split(" ");
			File file = new File(URLDecoder.decode(request[1].substring(1), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			if (!file.isFile() || servedDrive == null
					|| !file.getCanonicalPath().startsWith(servedDrive.getCanonicalPath() + File.separator)) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
			} else {
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
			}
			out.flush();
		} finally {
			socket.close();
		}
	}
}
