/*
 * Sync task that refreshes VF info from the server, then handles each VF that has no stored key.
 * For each such VF it asks the server for a key status string; if the answer is "0", it encrypts a
 * new key for every current recipient, posts those strings and notifies the recipients over the
 * web socket. Once it has this user's key string, it derives the file key, saves it encrypted,
 * re-encrypts the VF's own contents, marks them shared and announces them. runTask returns SUCCESS
 * when at least one key save and content lookup succeeded, otherwise NONEEDRUN.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.QMessageActivity;
import ca.galdanex.camera.QSystem;
import ca.galdanex.camera.AccountStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Share Sync Task performs
 * i) obtaining a key for VFs without one, posting a new key string when none exists yet
 * ii) re-encryption of all the contents of the VFs whose key was stored
 */
public class ShareSyncTask extends PendingTask {

    public ShareSyncTask() {
        super();
    }

    /**
     * Builds one "epsilon|mu|" string for each entry of recipientKeys, in the same order, so index
     * i belongs to recipient i. The first string comes from genepsilonmu using the device DH
     * params and cipherKey, and that call's fourth element xString is then ElGamal-encrypted to
     * each later recipient's key. The first entry's key value is never read. For example, three
     * keys give three strings, the last two from elGamalEncrypt with keys 1 and 2. An empty list
     * gives an empty result.
     */
    public static ArrayList encryptEpsilonMu(ArrayList recipientKeys) {
        ArrayList keyStatusStrings = new ArrayList();
        String senderDeviceKey = QSystem.loadDhParams(SyncUtils.appContext);
        // Generate an encrypted message (|epsilon|mu|)
        if (recipientKeys.size() > 0 ) {
            String[] byteStrings = QSystem.genepsilonmu(senderDeviceKey, SyncUtils.cipherKey);
            String xString = byteStrings[3];
            // First Key String
            String keyString = byteStrings[0] + "|" + byteStrings[1] + "|";
            keyStatusStrings.add(keyString);

            // Starts at 1 because entry 0 was already filled from genepsilonmu.
            for(int j = 1; j < recipientKeys.size(); j++) {
                // fails on a missing key
                ((String) recipientKeys.get(j)).isEmpty();
                byteStrings = QSystem.elGamalEncrypt((String) recipientKeys.get(j), xString, senderDeviceKey);
                keyString = byteStrings[0] + "|" + byteStrings[1] + "|";
                keyStatusStrings.add(keyString);
            }

        }
        return keyStatusStrings;
    }

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        // lastUserId is inherited; a valid date picks the max-auto-id request, otherwise the full
        // VF info request runs. Both send an empty hash.
        if(isValidDate(lastUserId)) {
            GetAllVFInfoWithMaxAutoIdRequest request = new GetAllVFInfoWithMaxAutoIdRequest(new ParseTreeHash(new String[0], new ParseTreeObject[0]));
            request.execute();
        } else {
            GetAllVFInfoRequest request = new GetAllVFInfoRequest(new ParseTreeHash(new String[0], new ParseTreeObject[0]));
            request.execute();
        }

        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        // Stays empty if the query throws, so the loop below then does nothing.
        ArrayList nullkeysVfs = new ArrayList();
        try{
            synchronized (db) {
                nullkeysVfs = db.getVfsWithoutKey();
            }
        }
        catch(Exception e) {
        }
        // Obtain a key for each VF that has none
        boolean clientIsRecipient = false;
        // Reassigned from the server at the start of each VF's handling, or the VF is skipped on
        // an exception, so one VF's key never reaches the next VF's key derivation.
        String keyString = "0";
        for (Object nkVfo : nullkeysVfs) {
            HashMap nkVf = (HashMap)nkVfo;
            try {
                GetKeyStatusStringRequest keyStatusRequest = new GetKeyStatusStringRequest(new ParseTreeHash(nkVf));
                ParseTreeObject response = keyStatusRequest.execute();
                keyString = (String)response.get();
                if(keyString.equals("0")) {
                    // No key string yet: encrypt a new key for the VF's current recipients and post it
                    ArrayList currentRecipients = null;
                    try {
                        synchronized (db) {
                            // A non-numeric ISFORMAL throws here and is swallowed, which leaves
                            // currentRecipients null so no key is posted for this VF.
                            currentRecipients = db.getRecipientsOfVf((String) nkVf.get("VFNAME"), (String) nkVf.get("OWNER"), Integer.valueOf((String) nkVf.get("ISFORMAL")), null);
                        }
                    } catch (Exception e) {
                    }
                    if(currentRecipients!=null) {
                        ArrayList epsilonMus = SyncUtils.extractField(currentRecipients, "PUBLICKEY");
                        // Posts only when every recipient has a public key; a single empty
                        // PUBLICKEY skips the post for this VF.
                        if (!epsilonMus.contains("")) {
                            ArrayList keyStatusStrings = encryptEpsilonMu(epsilonMus);
                            // The strings are in recipient order, which encryptEpsilonMu keeps, so
                            // each recipient's map receives its own key string.
                            SyncUtils.putColumn(currentRecipients, keyStatusStrings, "epsilon|mu|");

                            //Post Keystring
                            ParseTreeObject VFName = new ParseTreeObject(new ParseTreeTemplateKey(PostKeyStatusString.fieldNames[0], ";"));
                            VFName.set((String) nkVf.get("VFNAME"));
                            ParseTreeObject VFOwner = new ParseTreeObject(new ParseTreeTemplateKey(PostKeyStatusString.fieldNames[1], ";"));
                            VFOwner.set((String) nkVf.get("OWNER"));
                            ParseTreeObject isformal = new ParseTreeObject(new ParseTreeTemplateKey(PostKeyStatusString.fieldNames[2], ";"));
                            isformal.set((String) nkVf.get("ISFORMAL"));
                            ParseTreeObject recipients = new ParseTreeObject(new ParseTreeTemplateKey(PostKeyStatusString.fieldNames[3], ";"));
                            for (Object krtro : currentRecipients) {
                                HashMap krt = (HashMap)krtro;
                                // Each recipient entry sends only these four fields, including the
                                // key string added above.
                                ParseTreeHash recipient = new ParseTreeHash(new String[]{"RECIPIENT", "DATACENTERID", "DATACLUSTERID", "epsilon|mu|"}, krt);
                                recipients.append(recipient);
                            }

                            // The four values follow the order of PostKeyStatusString.fieldNames,
                            // with the recipients as a list.
                            PostKeyStatusString postKeyAction = new PostKeyStatusString(new ParseTreeHash(PostKeyStatusString.fieldNames, new ParseTreeObject[]{VFName, VFOwner, isformal, recipients}));
                            ParseTreeObject pkse_result = postKeyAction.execute();

                            // Notify the recipients
                            ArrayList recipientInfo = SyncUtils.extractField(currentRecipients, "RECIPIENT");
                            ParseTreeHash msgHash = MessageBuilder.buildListMessage(recipientInfo);
                            // The notice goes out only when a message was built and the socket is
                            // connected; otherwise nothing is sent or queued here.
                            if (msgHash != null && WebSocketManager.getInstance(SyncUtils.appContext).isConnected())
                                WebSocketManager.getInstance(SyncUtils.appContext).send(Syntax.serializeArrayList(msgHash.toList(WebSocketManager.recipientTemplate), ";"));
                            // if posted, take the key string of this user
                            int i = recipientInfo.indexOf(AppState.getInstance().getEmailId());

                            // This user's key string is taken only if the post succeeded and the
                            // user is among the recipients; otherwise keyString stays "0" and the
                            // VF is skipped below. For example, if this user is the second
                            // recipient, i is 1 and the string at index 1 is used.
                            if (((String) pkse_result.get()).equals("PostKeystringSucceeded")) {
                                if (i >= 0) {
                                    keyString = (String) keyStatusStrings.get(i);
                                }
                            }

                        }
                    }
                }
            }catch (SyncRetryException e) {
                // A retry or parse error drops this VF only; the loop moves on to the next one.
                continue;
            }catch (ParseTreeErrorException e) {
                continue;
            }
            //Add Encrypted File Key (K)

            try {
                // Without a key string there is nothing to decrypt, so this VF's contents are left
                // as they are.
                if(keyString.equals("0"))
                    continue;
                else {
                    // A limit of -1 keeps trailing empty parts, so "a|b|" splits into a, b and an
                    // empty third part; only the first two are used.
                    String[] byteStrings = keyString.split("[|]", -1);
                    String epsilon = byteStrings[0];
                    String mu = byteStrings[1];
                    String deviceKey = QSystem.loadDhParams(SyncUtils.appContext);
                    // x is recovered from this user's epsilon and mu with key A and the device DH
                    // params, then combined with the server's Vstring to build the file key K.
                    String x = QSystem.genxfromepsilonmu(SyncUtils.getKeyA(), epsilon, mu, deviceKey);
                    ParseTreeHash nk = new ParseTreeHash(GetVstringRequest.vfOwnerKeys, new ParseTreeObject[]{new ParseTreeObject((String) nkVf.get("VFNAME")),
                            new ParseTreeObject((String) nkVf.get("OWNER"))});
                    GetVstringRequest getVstringAction = new GetVstringRequest(nk);
                    ParseTreeObject newFileKey = getVstringAction.execute();
                    byte[] K = QSystem.genKeyBuf(x, (String) newFileKey.get(), deviceKey);
                    // K is stored only in encrypted form, under keys A and B and the login hash.
                    byte[] encryptedFileKey = QSystem.encryptKeyBuf(SyncUtils.getKeyA(), SyncUtils.getKeyB(), K, SyncUtils.loginHash);
                    ArrayList files = new ArrayList();
                    try {
                        synchronized (db) {
                            db.saveAesKey((String) nkVf.get("VFNAME"), (String) nkVf.get("OWNER"), encryptedFileKey);
                            files = db.getOwnContents((String) nkVf.get("VFNAME"), (String) nkVf.get("OWNER"));
                            // Set only after both calls return, so a failed save does not count
                            // towards SUCCESS.
                            clientIsRecipient = true;
                        }
                    } catch (Exception e) {
                    }
                    // Becomes true once any content row is updated, and controls the share notice
                    // after the loop.
                    boolean doSend = false;
                    for (Object fi : files) {
                        HashMap files_iter = (HashMap)fi;
                        // Every type other than 2 goes to the file branch, which re-encrypts the
                        // file at QPATH.
                        if (Integer.valueOf((String) files_iter.get("QCONTENTTYPE")) == 2) {
                            // text message: re-encrypt and store the text
                            try {
                                long text_content_id = Long.valueOf((String) files_iter.get("QCONTENTID"));
                                String cur_vf_name = (String) nkVf.get("VFNAME");
                                String cur_vf_owner = (String) nkVf.get("OWNER");
                                String text_message = (String) files_iter.get("QCONTENTNAME");
                                boolean success = SyncUtils.reEncryptAndStore(text_content_id, cur_vf_name, cur_vf_owner, text_message);
                                if (success) {
                                    HashMap content_update = new HashMap();
                                    // Share status 0 is written only after re-encryption succeeds.
                                    content_update.put("QSHARESTATUS", String.valueOf(0));
                                    try {
                                        synchronized (db) {
                                            db.updateContent(Long.valueOf((String) files_iter.get("QCONTENTID")), content_update);
                                            doSend = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (NumberFormatException | InvalidFileException | ContentMissingException e) {
                            }

                        }
                        else {
                            try {
                                // A null path means re-encryption did not produce a file, and the
                                // row is left unchanged.
                                String new_path = SyncUtils.reEncryptFile(Long.valueOf((String) files_iter.get("QCONTENTID")), (String) nkVf.get("VFNAME"), (String) nkVf.get("OWNER"), (String) files_iter.get("QPATH"), SyncUtils.extensionFor(Integer.valueOf((String) files_iter.get("QCONTENTTYPE"))));
                                if (new_path != null) {
                                    HashMap content_update = new HashMap();
                                    content_update.put("QSHARESTATUS", String.valueOf(0));
                                    content_update.put("QPATH", new_path);
                                    try {
                                        synchronized (db) {
                                            db.updateContent(Long.valueOf((String) files_iter.get("QCONTENTID")), content_update);
                                            doSend = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (NumberFormatException | InvalidFileException | ContentMissingException e) {
                            }
                        }
                    }
                    // notify the others of the updated contents
                    if (doSend) {
                        // The share message is built from the database only when at least one
                        // content row was updated.
                        ParseTreeHash msgHash = MessageBuilder.createShare(db, (String) nkVf.get("VFNAME"), (String) nkVf.get("OWNER"));
                        if (msgHash != null && WebSocketManager.getInstance(SyncUtils.appContext).isConnected())
                            WebSocketManager.getInstance(SyncUtils.appContext).send(Syntax.serializeArrayList(msgHash.toList(WebSocketManager.contentTemplate), ";"));
                    }
                }
            }catch (SyncRetryException e) {
                continue;
            }
            catch (ParseTreeErrorException e) {
                continue;
            }

        }
        // NONEEDRUN covers a run in which no VF got a key saved, including one with no VFs at all.
        if(clientIsRecipient)
            return "SUCCESS";
        else
            return "NONEEDRUN";
    }

    @Override
    protected void onSuccess() {
        // The tabs are refreshed only if the current screen is a QMessageActivity.
        if(SyncUtils.currentActivity instanceof QMessageActivity) {
            ((QMessageActivity) SyncUtils.currentActivity).refreshTabs();
        }

        AccountStore db = AccountStore.getInstance(SyncUtils.appContext);
        String vf_default_password = db.getLoginPwdVF0();

        // The VF0 password is replaced only while it still holds the default marker and an AES key
        // exists for this user.
        if(vf_default_password!=null && vf_default_password.contains("loginpwd_VF0_default") && DatabaseHelper.hasAesKey(SyncUtils.appContext, SyncUtils.getSecretHash(), AppState.getInstance().getUserName())) {
            // The stored login hash is decrypted with the saved password hash; a null or empty
            // result leaves the default password in place.
            String login_hash = db.getAllUsers()[7];
            String hash = FileHelper.decryptText(login_hash, db.getLoginPwdHash());

            if(hash != null && !hash.isEmpty()) {
                vf_default_password = FileHelper.buildPathToken(SyncUtils.appContext, SyncUtils.getSecretHash(), AppState.getInstance().getUserName(), hash);
                db.setLoginPwdVF0(vf_default_password);
                db.setLoginPwdHash("xx", login_hash);
            }
        }
        // runTask used lastUserId to pick its request; here it is reset to the epoch string and
        // saved as this user's device time stamp.
        if(isValidDate(lastUserId)) {
            lastUserId = "1970-01-01 00:00:00";
            db.setDeviceTimeStamp(lastUserId, AppState.getInstance().getUserName());
        }
    }
}
