/*
 * Downloads the user's original photo into the temp directory and moves it to the profile picture
 * path. The response names the downloaded file or is "NOSUCHFILE". The file is renamed only if its
 * canonical path lies inside the temp directory. On success the response is replaced by the
 * profile path without its extension; any other outcome returns "FAIL".
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.VCRActivity;

import java.io.File;
import java.io.IOException;

public class UserGetOriginalVcrPhotoRequest extends LoginTask {

	public UserGetOriginalVcrPhotoRequest(ParseTreeHash requestHash)
			throws ParseTreeErrorException, SyncRetryException {
		super("UserGetOriVCRPhoto", requestHash, RequestMethod.DOWNLOAD);

		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;",";");
		responseTemplate = new ParseTreeTemplateKey("tmpfilename", ";");	
		}

	@Override
	protected void fillRequest(ParseTreeHash requestHash) {
	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash,
			ParseTreeObject response) throws ParseTreeErrorException {

		String result = "FAIL";
		// The literal "NOSUCHFILE" is passed on as its own result instead of being treated as a
		// file name.
		if (response.get().equals("NOSUCHFILE"))
			result = "NOSUCHFILE";
		else {
			// Move the downloaded file to the own profile picture path
			String serverSideFilename = SyncUtils.getTempDirectory() + "/" + response.get();
			File serverFile = new File(serverSideFilename);
			File tmpFolder = new File(SyncUtils.getTempDirectory() + "/");
			
			// The file is saved as this path plus ".jpg", while the response later holds the path
			// without the extension.
			String profilePicture = VCRActivity.getProfilePath("profile_-1_-1");
			String clientSideFilename = profilePicture + "." + "jpg";
			File newFile = new File(clientSideFilename);
			// The containment check comes first, so a name such as "../x" that resolves outside
			// the temp directory is never renamed.
			if (isInsideFolder(tmpFolder, serverFile) && serverFile.renameTo(newFile)) {
				
				response.set(profilePicture);
				result = "SUCCESS";
			}
		}
		return (result);
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			// The trailing separator stops a sibling such as "/tmp2/a" from matching the base
			// "/tmp", because the base becomes "/tmp/".
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// If a canonical path cannot be resolved, the file is treated as outside the folder.
			return false;
		}
	}

}
