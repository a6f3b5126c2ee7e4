/*
 * Downloads news messages in the device's language and stores each one as an encrypted channel
 * entry. Each message gets a freshly generated local id, and a key is loaded for that id. The
 * Base64 text is decoded and wrapped with buildSignedToken, then inserted together with its id,
 * source sign and formatted timestamp. Each newly stored entry whose source sign is 0 or -1
 * becomes a notification item with a fixed owner label. The result is always "SUCCESS", even when
 * messages were skipped.
 */
package ca.galdanex.sync;

import android.database.sqlite.SQLiteDatabase;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.NotificationHelper;
import ca.galdanex.camera.QSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GetBicdroidMessageLanguageRequest extends BetaLoginTask {

    public GetBicdroidMessageLanguageRequest(ParseTreeHash requestHash) throws ParseTreeErrorException, 
    SyncRetryException {
		super("GetBicdroidMessage_Language", requestHash, RequestMethod.POST);
		
		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;language;",";");
		responseTemplate= new ParseTreeTemplateKey("[BICCHNAUTOID;BICCHNMESSAGE;BICCHNSOURCESIGN;BICCHNTIMESTAMP;]", ";");	}

	@Override
	protected void fillRequest(ParseTreeHash requestHash)
			throws ParseTreeErrorException {
		// Sends Locale.toString() of the default locale, for example "en_US", so the server can
		// choose the message language.
		requestHash.get("language").set(Locale.getDefault().toString());
	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash,
			ParseTreeObject response) {
		DatabaseHelper dbh = DatabaseHelper.getInstance(SyncUtils.appContext);

		ArrayList<HashMap<String, String>> messageList = new ArrayList<HashMap<String, String>>();


		try {

			for (int i=0;i<response.ArraySize();++i) {
				// Each message is stored encrypted under a key derived for a new local id
				long tempqfileid = AppState.generateUniqueId();
				byte k[] = QSystem.decryptKeyFromStore(SyncUtils.appContext, SyncUtils.getSecretHash(), AppState.getInstance().getUserName(), tempqfileid);
				// If no key is returned for the new id, this message is skipped silently.
				if (k != null) {
					// BICCHNMESSAGE arrives Base64-encoded and is read as UTF-8 text before being
					// re-encrypted.
					byte[] encodedbytes = android.util.Base64.decode(response.get(i).get("BICCHNMESSAGE").get(), android.util.Base64.DEFAULT);
					
					
					String originalText = new String (encodedbytes,"UTF-8");
					String Encrypted = FileHelper.buildSignedToken(k, tempqfileid, SyncUtils.getSecretHash(), SyncUtils.getMd5UserId(),
							originalText);
					
					// The hour is not zero-padded, so 9:05:07 on a given day formats as
					// "yyyy-MM-dd 9-05-07"; the timestamp string is parsed as epoch milliseconds.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd H-mm-ss",Locale.US);

					String conversationDate = sf.format(Long.valueOf(response.get(i)
							.get("BICCHNTIMESTAMP").get()));
					CacheEntry dbQFile;
                    synchronized (dbh) {
                        SQLiteDatabase dbhdb = dbh.getWritableDatabase();
                        dbQFile = dbh.insertChannel(
                                response.get(i).get("BICCHNAUTOID").get(),
                                Encrypted,
                                response.get(i).get("BICCHNSOURCESIGN").get(),
                                conversationDate, dbhdb);
                        dbhdb.close();
                    }
                    // Only a non-null entry that is not dirty produces a notification.
                    if (dbQFile != null && !dbQFile.dirty) {
                        HashMap<String, String> info = new HashMap<String, String>();
                        info.put("QCONTENTTYPE",
                                String.valueOf(2));
                        // Sign 0 and sign -1 each map to a fixed owner label; any other sign
                        // leaves CONTENTOWNER unset, and the item is dropped on the next check.
                        if (Integer.valueOf(response.get(i).get("BICCHNSOURCESIGN").get()).intValue() == 0) {
                            info.put("CONTENTOWNER", "BicDroid News");
                        } else {
                            if (Integer.valueOf(response.get(i).get("BICCHNSOURCESIGN").get()).intValue() == -1) {
                                info.put("CONTENTOWNER", "BicDroid Team");
                            }
                        }
                        if (info.containsKey("CONTENTOWNER"))
                            messageList.add(info);
                    }
				}
			}
		} catch (Exception ex) {

		}
        // Any exception above ends the whole loop silently, so the messages already inserted and
        // collected are still reported here.
        NotificationHelper nh = NotificationHelper.getInstance(SyncUtils.appContext);
        nh.addMessages(messageList);
		return ("SUCCESS");
	}

}
