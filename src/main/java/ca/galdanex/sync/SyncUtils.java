/*
 * Holds process-wide session state in static fields: account id, derived keys, key bundle strings,
 * login values, context and the current screen. Alongside it are helpers the sync tasks share.
 * These build paths under a fixed external-storage folder, compute MD5 hex strings, look up push
 * tickets and push links (falling back to server requests), and re-encrypt or re-sign shared
 * content for a new owner. Most database and ticket helpers reach their singletons through
 * appContext. startSyncTasks ties these together by loading keys before launching the background
 * tasks.
 */
package ca.galdanex.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.MainActivity;
import ca.galdanex.camera.MediaConstants;
import ca.galdanex.camera.QSystem;
import ca.galdanex.camera.UserCredentialSetAndCheckActivity;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncUtils
{
	/**
	 * A non-null account id alone makes isLoggedIn true, and loadKeys derives no keys while it is
	 * null.
	 */
	public static String accountId = null;
	/**
	 * keyA and keyB are read and written through synchronized static accessors, which lock on the
	 * SyncUtils class.
	 */
	public static byte[] keyA = null;
	public static byte[] keyB = null;
	/**
	 * keyBundle, sessionKey and cipherKey are set by loadKeys and cleared by clearKeys.
	 */
	public static String keyBundle = null;
	public static String sessionKey = null;
	public static String cipherKey = null;

	public static MainActivity mainActivity = null;
	public static UserCredentialSetAndCheckActivity credentialActivity = null;
	public static Context appContext = null;

	public static volatile Boolean busy = false;
	public static volatile Boolean ready = false;
	public static ArrayDeque<Object> pendingQueue = new ArrayDeque<Object>();

	public static String userName =  null;
	public static String password = null;
	public static String dataCenterId = null;

	public static String loginHash = null;

    /**
     * MessageSyncTask checks this for its conversation screen type before handing it new items.
     */
    public static Activity currentActivity = null;
	
	/**
	 * Returns the first element of the current user's home data center list, cast to Integer.
	 */
	public static int getDefaultStoredValue()
	{
		int homeCenterId = -1;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);
		synchronized (dbHelper)
		{
			ArrayList<Object> returnValue = dbHelper.getHomeDataCenter(AppState.getInstance().getUserName());
			homeCenterId = (Integer) returnValue.get(0);
		}

		return homeCenterId;
	}
	
	/**
	 * Same lookup as getDefaultStoredValue but for the given email and context, with the result
	 * logged.
	 */
	public static int getStoredValue(Context context, String userEmail)
	{
		int homeCenterId = -1;
		DatabaseHelper dbHelper;
		dbHelper = DatabaseHelper.getInstance(context);
		
		synchronized (dbHelper)
		{
			ArrayList<Object> returnValue = dbHelper.getHomeDataCenter(userEmail);
			homeCenterId = (Integer) returnValue.get(0);
		}
		Log.i("home center", ":"+homeCenterId);
		return homeCenterId;
	}
	
	/**
	 * Types 1, 3, 4 and 5 have their own extension; any other value, such as 2, falls back to bdq.
	 */
	public static String extensionFor(Integer fileType)
	{
		String ext = "bdq";
		if(fileType == 1) ext = "amr";
		else if(fileType == 3) ext = "jpg";
		else if(fileType == 4) ext = "bdf";
		else if(fileType == 5) ext = MediaConstants.videoExtension;
		return ext;
	}
	

	/**
	 * Re-keys a content file under sourceOwner's key; path comes without extension and ext is
	 * appended on each file access. It returns path unchanged when the header already names
	 * sourceOwner. It returns null when the current key can't be decrypted or the database update
	 * fails; otherwise it returns the new path, also without extension.
	 */
	public static String reEncryptFile(Long contentID, String sourceOwner, String sourceFileName, String path, String ext) throws ContentMissingException, InvalidFileException
	{
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);
		ArrayList<String> sourceInfo = FileHelper.parseHeaderFields(path + "." + ext);

		// The header must give exactly FileHelper.fileInfoSize fields; a null, empty or
		// other-sized list is rejected with the path as message.
		if (sourceInfo == null || sourceInfo.isEmpty() || sourceInfo.size() != FileHelper.fileInfoSize)
			throw new InvalidFileException(path);

		if (!sourceInfo.get(0).equals(sourceOwner))
		{
			String newFileName = null;
			// Header fields 0 and 1, with field 3 parsed as a long, look up the key the file is
			// under now; a non-numeric field 3 throws NumberFormatException.
			byte[] buffer = QSystem.decryptSecondaryKeyFromDb(dbHelper, sourceInfo.get(0), sourceInfo.get(1), Long.valueOf(sourceInfo.get(3)));

			if (buffer != null)
			{
				// get the QFile filekey.
				byte[] fileKey = FileHelper.decryptFile(buffer, path + "." + ext);

				// get the owner's key
				long refTime = AppState.generateUniqueId();
				byte[] ownerKey = QSystem.decryptKeyFromDb(dbHelper, sourceOwner, sourceFileName, refTime);

				if (ownerKey == null)
					throw new ContentMissingException(sourceOwner);

				// re-encrypt the filekey
				String baseName = path.contains(File.separator) ? path.substring(path.lastIndexOf(File.separator) + File.separator.length())
						: path;
				String alternateName = getFolderFilePath(sourceOwner, sourceFileName, "reEncrypt" + baseName);

				// Files other than bdq get a one-byte placeholder; for bdq the value from
				// decryptFileBody on the source file is written instead.
				byte[] audioHeader = new byte[1];
				if (ext.equals("bdq"))
				{
					audioHeader = FileHelper.decryptFileBody(buffer, path + "." + ext);
				}
				FileHelper.writeEncryptedFile(ownerKey, refTime, sourceOwner, md5(sourceFileName), sourceInfo.get(2), audioHeader, fileKey, alternateName
						+ "." + ext);

				try
				{
					synchronized (dbHelper)
					{
						// The stored path has no extension, like path itself; if this update
						// throws, null is returned although the new file is already written.
						dbHelper.updateContentPath(contentID, alternateName);
					}
					newFileName = alternateName;
				}
				catch (Exception e)
				{
					newFileName = null;
				}
			}

			return newFileName;
		}
		else
			return path;
	}



	/**
	 * Only TEXT and PHOTO map to a path; any other type returns an empty string.
	 */
	public static String getPathForType(String fname, FileType type)
	{
		String path = "";
		if (type == FileType.TEXT)
			path = getNoteFile(fname);
		if (type == FileType.PHOTO)
			path = getPhotoFile(fname);
		
		return path;
	}
	
	/**
	 * Returns the photo folder with a trailing slash, or an empty string if the folder can't be
	 * created.
	 */
	public static String getPhotoDirectory(String parentFolder, String srcFolder)
	{
		String path;
		path = Environment.getExternalStorageDirectory().toString();
		path = path + "/BICDroidFolder/QPhoto/";

		if (!ensureDirectory(path))
			path = "";

		return path;
	}


	/**
	 * Returns the lowercase hex MD5 of the input's default-charset bytes; if hashing throws, the
	 * input itself is returned.
	 */
	public static String md5(String input)
	{
		String md5 = input;
		try
		{
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(input.getBytes());

			byte[] digest = mDigest.digest();
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < digest.length; i++)
			{
				String x = Integer.toHexString(digest[i] & 0xFF);
				// toHexString drops leading zeros, so byte 0x0A gives a and is padded to 0a,
				// keeping the result at 32 characters.
				if (x.length() == 1)
					sb.append('0');
				sb.append(x);
			}

			md5 = sb.toString();
		}
		catch (Exception e)
		{

		}
		return md5;

	}
	/**
	 * Chains MD5 with key appended before each round: times 2 gives md5(md5(input + key) + key),
	 * and times 0 or less returns input as is.
	 */
	public static String encryptRepeatedly(String input, String key, int times)
	{
		String encrytedTimes = input;
		for (int i = 0; i < times; i++)
		{
			encrytedTimes = md5(encrytedTimes + key);
		}
		return encrytedTimes;
	}

	/**
	 * Creates QFolder/folder/subDirectory level by level and returns a non-clashing file path
	 * there; an empty string means a level could not be created.
	 */
	public static String getQFolderFile(String subDirectory, String folder, String displayFileName)
	{
		String filePath = "";
		String path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/QFolder";
		if(ensureDirectory(path))
		{
			path = path + "/" + folder;
			if (!ensureDirectory(path))
				return filePath;
			
			path = path + "/" + subDirectory;
			if (!ensureDirectory(path))
				return filePath;
			
			filePath = uniqueFilePath(path, displayFileName);
		}
		return filePath;
	}

	/**
	 * Values come out in list order; a map without the key contributes null.
	 */
	public static ArrayList<String> extractField(ArrayList<HashMap<String, String>> inputList, String key)
	{
		ArrayList<String> out = new ArrayList<String>();
		for (HashMap<String, String> cur : inputList)
			out.add(cur.get(key));

		return out;
	}

		public static ArrayList toArrayList(Object[] input)
	{
		ArrayList<Object> arr = new ArrayList<Object>();
		for (int i = 0; i < input.length; i++)
			arr.add(input[i]);
		return arr;
	}

/**
 * Overwrites all four session fields together.
 */
public static void setSession(String userName, String password, String dataCenterId, String loginHash)
	{
		SyncUtils.userName = userName;
		SyncUtils.password = password;
		SyncUtils.dataCenterId = dataCenterId;
		SyncUtils.loginHash = loginHash;
	}

	/**
	 * Copies by position and stops at the shorter list: with three rows and two values, the third
	 * row is left unchanged.
	 */
	public static void putColumn(ArrayList<HashMap<String, String>> out, ArrayList<String> column, String key)
	{
		for (int i = 0; i < out.size() && i < column.size(); i++)
			out.get(i).put(key, column.get(i));
	}



	public synchronized static void setKeyA(byte[] keyA)
	{
		SyncUtils.keyA = keyA;
	}

	/**
	 * Name-based counterpart of reEncryptFile, which re-signs the encoded name and stores it with
	 * updateContentName. It returns true when the name already belongs to sourceOwner or the new
	 * one was stored. It returns false when the current key can't be decrypted or the update
	 * throws.
	 */
	public static boolean reEncryptAndStore(Long contentID, String sourceOwner, String sourceFileName, String filePath) throws ContentMissingException, InvalidFileException
	{
		boolean result = false;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);
		ArrayList<String> sourceInfo = FileHelper.parseNameFields(filePath);
		
		// Exactly FileHelper.noteInfoSize name fields are required; here the long for the key
		// lookup comes from field 2, not field 3.
		if (sourceInfo == null || sourceInfo.isEmpty() || sourceInfo.size() != FileHelper.noteInfoSize)
			throw new InvalidFileException(filePath);

		if (!sourceInfo.get(0).equals(sourceOwner))
		{
			String newFileName = null;
			byte[] buffer = QSystem.decryptSecondaryKeyFromDb(dbHelper, sourceInfo.get(0), sourceInfo.get(1), Long.valueOf(sourceInfo.get(2)));

			if (buffer != null)
			{
				// get the QFile filekey.
				String fileKey = FileHelper.decodeVerifiedName(buffer, filePath);

				// get the owner's key
				long refTime = AppState.generateUniqueId();
				byte[] ownerKey = QSystem.decryptKeyFromDb(dbHelper, sourceOwner, sourceFileName, refTime);

				if (ownerKey == null)
					throw new ContentMissingException(sourceOwner);

				// re-encrypt the filekey
				newFileName = FileHelper.buildSignedToken(ownerKey, refTime, sourceOwner, md5(sourceFileName), fileKey);

				try
				{
					synchronized (dbHelper)
					{
						dbHelper.updateContentName(contentID, newFileName);
					}

					result = true;
				}
				catch (Exception e)
				{
				}
			}

			return result;
		}
		else
			return true;

	}

	/**
	 * True if path is already a directory or was created; a plain file at path is deleted and
	 * replaced by a directory, and both steps must succeed.
	 */
	public static boolean ensureDirectory(String path)
	{
		boolean success = true;
		File dir = new File(path);
		if (!dir.exists())      //Create the directory in case no directory exists
		{
			success = dir.mkdirs();
		}
		else if (!(dir.isDirectory()))
		{
			success &= dir.delete();
			success &= dir.mkdirs();
		}

		return success;
	}

	/*
	 * Returns a push ticket for the data center, requesting new tickets from
	 * the server when no usable ticket is stored.
	 */
	public static String[] fetchTickets(int dataCenterIndex) throws ParseTreeErrorException, SyncException
	{
		String[] tickets = null;
		// Without appContext nothing is looked up and null is returned.
		if (appContext != null)
		{
			final TicketDatabase ticketDb = TicketDatabase.getInstance(appContext);
			try
			{
				synchronized (ticketDb)
				{
					tickets = ticketDb.takeTicket(dataCenterIndex);
				}

				// A first element of -1 marks no stored ticket; if takeTicket yields null, the
				// dereference throws, the catch drops it and tickets stays null, which also
				// triggers the request below.
				if (tickets[0].equals("-1"))
					tickets = null;

			}
			catch (Exception e)
			{
			}

			if (tickets == null)
			{
				// This request saves received tickets into the same ticket database, so the second
				// takeTicket can find them.
				GetPushTicketsRequest sync = new GetPushTicketsRequest(dataCenterIndex, new ParseTreeHash(new String[0], new ParseTreeObject[0]));
				sync.execute();
			}

			try
			{
				synchronized (ticketDb)
				{
					// Only a missing ticket is taken again; one obtained on the first try is kept.
					if (tickets == null)
						tickets = ticketDb.takeTicket(dataCenterIndex);
				}

				if (tickets[0].equals("-1"))
				{
					return null;
				}
			}
			catch (Exception e)
			{
			}
			
		}

		return tickets;
	}

	/**
	 * dataCenterId is used only for the server request made when no push link is stored locally.
	 */
	public static String getPushLink(Integer dataCenterId)
	{
		String coordinatorServers = null;

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);

		try
		{
			synchronized (dbHelper)
			{
				HashMap<String, String> dcData = dbHelper.getLocalDataCenter();
				coordinatorServers = dcData.get("DCPUSHLINK");
			}
		}
		catch (Exception e1)
		{
			coordinatorServers = null;
		}

		// An empty stored link counts as missing; a failed server request leaves null.
		if (coordinatorServers == null || coordinatorServers.isEmpty())
		{
			try
			{
				coordinatorServers = new GetPushServerUrlRequest(dataCenterId, new ParseTreeHash(new HashMap<String, String>()))
						.execute().get();
			}
			catch (SyncException e)
			{
			}
			catch (ParseTreeErrorException pte)
			{
			}
		}
		return coordinatorServers;
	}

	public static String getNoteFile(String displayFileName)
	{
		String filePath = "";
		String path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/QNote";
		if(ensureDirectory(path))
		{
			path = path + "/" + displayFileName;
			filePath = path;
		}
		return filePath;
	}


	/**
	 * Splits at the last dot: report.pdf gives report and .pdf, a.tar.gz gives a.tar and .gz, and
	 * note. gives note with no extension.
	 */
	public static String uniqueFilePath(String dir, String desiredFileName)
	{
		String normalizedFileName = desiredFileName;
		String normalizedFileExtension = "";

		int lastDot = desiredFileName.indexOf(".") != -1 ? desiredFileName.lastIndexOf(".") : -1;
		if (lastDot != -1)
		{
			String extension = desiredFileName.substring(lastDot + 1);
			normalizedFileName = desiredFileName.substring(0, lastDot);

			if (!extension.isEmpty())
			{
				normalizedFileExtension = "." + extension;
			}
		}

		String attemptFileName = normalizedFileName;
		int counter = 0;
		boolean isTargetUnavailable = true;
		File f = new File(dir + "/" + attemptFileName + normalizedFileExtension);
		while (isTargetUnavailable)
		{
			isTargetUnavailable = f.exists();
			if (isTargetUnavailable)
			{
				counter++;
				// Suffixes pile up: if report.pdf and report(1).pdf both exist, the next candidate
				// is report(1)(2).pdf, not report(2).pdf.
				attemptFileName = attemptFileName + "(" + counter + ")";
				f = new File(dir + "/" + attemptFileName + normalizedFileExtension);
			}
		}

		return dir + "/" + attemptFileName + normalizedFileExtension;
	}

/**
 * The path is QFolder/currentFolder/subFolder, with currentFolder first; the name is used as given
 * without an existence check, and an empty string means a level failed.
 */
public static String getFolderFilePath(String subFolder, String currentFolder, String displayFileName)
	{
		String filePath = "";
		String path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/QFolder";
		if (ensureDirectory (path))
		{
			path = path + "/" + currentFolder;
			if (ensureDirectory(path))
			{
				path = path + "/" + subFolder;
				if (ensureDirectory(path))
				{
					filePath = path + "/" + displayFileName;
				}
			}
		}
		return filePath;
	}

	/**
	 * The array is sized to the list, so a map lacking key leaves null at its position.
	 */
	public static String[] extractFieldArray(ArrayList<HashMap<String, String>> inputList, String key)
	{
		String[] out = new String[inputList.size()];

		int j = 0;
		for (HashMap<String, String> cur : inputList)
			out[j++] = cur.get(key);

		return out;
	}

	public synchronized static void setKeyB(byte[] keyB)
	{
		SyncUtils.keyB = keyB;
	}

	/**
	 * Both keys set, or an account id present even without keys, counts as logged in.
	 */
	public static boolean isLoggedIn()
	{
		return (SyncUtils.getKeyA() != null && SyncUtils.getKeyB() != null) || SyncUtils.accountId != null;
	}

	public static String getPhotoFile(String displayFileName)
	{
		String filePath = "";
		String path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/QPhoto";
		if(ensureDirectory(path))
		{
			path = path + "/" + displayFileName;
			filePath = path;
		}
		return filePath;
	}

	public synchronized static byte[] getKeyA()
	{
		return SyncUtils.keyA;
	}

	/**
	 * Unlike getPhotoFile and getNoteFile, the name goes through uniqueFilePath, so an existing
	 * file is not reused.
	 */
	public static String getExportFile(String displayFileName)
	{
		String filePath = "";
		String path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/ExportFolder";
		if(ensureDirectory(path))
		{
			filePath = uniqueFilePath(path, displayFileName);
		}
		return filePath;
	}
	/**
	 * start and end are regular expressions: the first, shortest match is taken and every match of
	 * start and end is stripped, e.g. <a> and </a> on x<a>12</a> give 12; no match gives FAIL.
	 */
	static String extractBetween(String description, String start, String end)
	{
		String out = new String();
		Pattern ptn = Pattern.compile(start + "(.*?)" + end);
		Matcher matchedItem = ptn.matcher(description);

		if (matchedItem.find(0)) // Start search from index 0
		{
			out = matchedItem.group();
			out = out.replaceAll(start, "");
			out = out.replaceAll(end, "");
			return out;
		}
		else
		{
			return "FAIL";
		}
	}

	public synchronized static byte[] getKeyB()
	{
		return SyncUtils.keyB;
	}

	public static String getLoginHash()
	{
		return SyncUtils.loginHash;
	}

	public static String getTempDirectory()
	{
		String path = Environment.getExternalStorageDirectory().toString() + "/BICDroidFolder/tmpFolder";

		if (!ensureDirectory(path))
			path = "";

		return path;
	}

	/**
	 * Codes are checked in this order and the first match wins, so a reply with both
	 * Permission1Denied and Permission4Denied gives PASSWORD_FAIL; no match gives an empty string.
	 */
	static String describeDenial(String ret)
	{
		String errorCode = new String();


		if (ret.contains("Permission0Denied"))
		{
			errorCode = "VERIFICATION_FAIL";
		}
		else if (ret.contains("Permission1Denied"))
		{
			errorCode = "PASSWORD_FAIL";
		}
		else if (ret.contains("Permission4Denied"))
		{
			errorCode = "TASK_STATUS_INVALID_TICKET";
		}
		else if (ret.contains("Permission5Denied"))
		{
			errorCode = "VCR_OVERDUE";
		}
		return errorCode;
	}

	public static void clearKeys()
	{
		// keyA and keyB go through the synchronized setters, while the three string keys are
		// cleared directly.
		setKeyA(null);
		setKeyB(null);
		keyBundle = null;
		sessionKey = null;
		cipherKey = null;
	}

	public static void resetUserInfo()
	{
		AppState.getInstance().setLoginHashedPassword("");
	}

	public static void loadKeys()
	{
		AppState appState = AppState.getInstance();
		
		final String password = appState.getLoginHashedPassword();
		final String ownerID = appState.getUserName();
		final String contactID = appState.getUserName();
		final String address = appState.getAbValue();
		
		// Nothing happens unless accountId and appContext are set; the two keys come from the
		// login-hashed password, user name and account id.
		if (accountId!= null  && appContext != null)
		{
			byte[][] keys = QSystem.genConeCtwo(password, ownerID, accountId);


			SyncUtils.setKeyA(keys[0]);
			SyncUtils.setKeyB(keys[1]);

			String randomSeed = QSystem.loadDhParams(appContext);

			long t0 = System.nanoTime();

			String[] keyBundle = QSystem.selectBetaFirstHalf(randomSeed, keys[0], keys[1], address);
			final long timeInNS = System.nanoTime() - t0;


			// The first two parts are joined with a trailing separator, e.g. p0|p1|; parts 2 and 3
			// become sessionKey and cipherKey.
			SyncUtils.keyBundle = keyBundle[0] + "|" + keyBundle[1] + "|";
			SyncUtils.sessionKey = keyBundle[2];
			SyncUtils.cipherKey = keyBundle[3];

			DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);

			try
			{

				// Database errors are dropped here, so keys stay set in memory even if the user
				// row was not registered.
				synchronized (dbHelper)
				{
					// The user's own row, own folder and its recipient entry.
					dbHelper.registerUser(contactID, appState.getLoginEmail(), SyncUtils.cipherKey);
					dbHelper.updatePublicKey(contactID, SyncUtils.cipherKey);
				}

			}
			catch (Exception e1)
			{
			}

		}
	}
	
	public static String getSecretHash()
	{
		// MD5 of the user name with a fixed suffix appended.
		return md5(AppState.getInstance().getUserName() + "_QVF0");
	}

	public static String getMd5UserId()
	{
		String userId = AppState.getInstance().getUserName();
		return md5(userId);
	}

	/**
	 * Loads the keys of the entered PIN, then starts the background sync tasks.
	 */
	public static void startSyncTasks()
	{
		// loadKeys runs to completion first, so the static key fields are set before any task is
		// started; this method does not wait for the tasks.
		loadKeys();
		new MessageListTask().execute();
		new MessageListWithErrorTask().execute();
		new CredentialCheckTask().execute();
		new ProfileRefreshTask().execute();
		new ShareSyncTask().execute();
		new QMessageRefreshTask().execute();
		new MessageCheckTask().execute();
		new ContactMessageLoadTask().execute();
		new ContentUploadTask().execute();
		new MessageSyncTask().execute();
		new OwnerMessageLoadTask().execute();
		new ServerAckTask().execute();
	}

}
