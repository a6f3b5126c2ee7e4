/*
 * Takes one stored job with status 4 and fetches its encrypted value from the server. It decrypts
 * that value with the job's private key, recovers a code from VCRActivity's profile fields, and
 * then saves the job with status 6. onSuccess copies the code into VCRActivity.vcode and notifies
 * the listener. With no such job, or a reply without a separator, nothing is saved and vcode stays
 * empty.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.QSystem;
import ca.galdanex.camera.VCRActivity;

import java.util.HashMap;

public class VcrJobTask extends BaseSyncTask{

    /**
     * Written in runTask and read in onSuccess; it starts empty, so onSuccess copies an empty
     * string when no code was produced.
     */
    volatile String vcode = "";

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {

        HashMap<String,String> vcrHash = new HashMap<String, String>();
        synchronized (dataStore){
            vcrHash = dataStore.getJobByStatus(4);
        }

        if(!vcrHash.isEmpty()) {
            // lastId is taken from the job before the request is made, and is reused as the job id
            // in the status update.
            lastId = Long.valueOf(vcrHash.get("VCRJOBID"));
            HashMap<String, String> requestHash = new HashMap<String, String>();
            requestHash.put("VCRJOBID", vcrHash.get("VCRJOBID"));
            requestHash.put("VCRPUBLICKEY", vcrHash.get("VCRPUBLICKEY"));
            GetBeta0Request request = new GetBeta0Request(new ParseTreeHash(requestHash));
            String beta0RSA = request.execute().get();


            // Splits on a literal "|" with limit -1, which keeps trailing empty parts: "a|b" gives
            // two parts, while a reply with no "|" gives one part and skips decryption.
            String[] twoBeta = beta0RSA.split("[|]", -1);

            if (twoBeta.length >= 2) {
                // The first two parts are decrypted with the job's private key and the loaded DH
                // parameters.
                String beta1 = QSystem.loadDhParams(SyncUtils.appContext);
                String vcrBeta2 = QSystem.elGamalDecrypt(vcrHash.get("VCRPRIVATEKEY"), twoBeta[0],
                        twoBeta[1], beta1);

                byte[][] coneCtwo= QSystem.recoverConeCtwoFrom3Elements(
                        VCRActivity.profileFirstPart,VCRActivity.profileSecondPart,vcrBeta2,beta1);

                synchronized(vcode) {
                    vcode = QSystem.getVCodefromConeCtwo(coneCtwo[0], coneCtwo[1], VCRActivity.profileDetail,
                            VCRActivity.profileHost);
                }

                // Only VCRJOBID and VCRSTATUS are passed to saveJob, which sets the job's status
                // to 6.
                HashMap<String, String> updateMap = new HashMap<String, String>();
                updateMap.put("VCRJOBID", String.valueOf(lastId));
                updateMap.put("VCRSTATUS",String.valueOf(6));

                synchronized (dataStore) {
                    dataStore.saveJob(updateMap);
                }
            }
        }

        return "SUCCESS";
    }

    @Override
    protected void onSuccess(){
        synchronized(vcode) {
            VCRActivity.vcode = vcode;
        }
        // The listener is notified even when no job was processed.
        if(listener != null){
            listener.onComplete();
        }
    }
}
