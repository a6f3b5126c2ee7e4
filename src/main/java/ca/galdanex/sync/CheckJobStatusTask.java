/*
 * Asks the server for a cloud job's state by VCRJOBID, sending the stored login credentials
 * through LoginTask. A final state is copied into the local job record. Replies job_permitted,
 * job_failed, job_rejected and job_not_exist each map to a status. Waiting or unrecognised replies
 * leave the database untouched.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

import java.util.HashMap;

/**
 * this simply updates the status of the VCR cloud job
 */

public class CheckJobStatusTask extends LoginTask
{
    public CheckJobStatusTask(ParseTreeHash requestHash) throws ParseTreeErrorException, SyncRetryException
    {
        super("CheckJobStatus", requestHash, RequestMethod.POST);

        String requestTemplateStr = "header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;VCRJOBID;";
        requestTemplate = new ParseTreeTemplateKeyList(requestTemplateStr, ";");
        String responseTemplateStr = "VCRSTATUS";
        responseTemplate = new ParseTreeTemplateKey(responseTemplateStr, ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash h, ParseTreeObject result) throws ParseTreeErrorException
    {
        String status = "VCR_WAITING";

        String resp = result.get();

        // A reply matching none of these keeps the VCR_WAITING default.
        if (resp.equals("job_waiting"))
            status = "VCR_WAITING";
        else if (resp.equals("job_permitted"))
            status = "VCR_PERMITTED";
        else if (resp.equals("job_failed"))
            status = "VCR_FAILED";
        else if (resp.equals("job_rejected"))
            status = "VCR_FAILED";
        else if (resp.equals("job_not_exist"))
            status = "VCR_FAILED";

        // write new value into database
        VcrDatabase sql = VcrDatabase.getInstance(SyncUtils.appContext);
        // VCR_PERMITTED stores 4 and VCR_FAILED stores -1 in VCRSTATUS; for example, job_rejected
        // becomes VCR_FAILED and the record gets "-1".
        int newValue = -10;
        if (status.equals("VCR_PERMITTED"))
            newValue = 4;
        else if (status.equals("VCR_FAILED"))
            newValue = -1;

        if (!status.equals("VCR_WAITING"))
        {
        	// The record is read and saved in separate blocks synchronized on the database
        	// instance; getJob must return a map, since put is called on it directly.
        	HashMap<String,String> vcrRecord = null;
        	
    		synchronized(sql)
    		{
    			vcrRecord = sql.getJob();
    		}
    		
            vcrRecord.put("VCRSTATUS", String.valueOf(newValue));

    		synchronized(sql)
    		{
    			sql.saveJob(vcrRecord);
    		}
        }

        // SUCCESS is returned whatever the job state, so execute hands back the result even for
        // failed jobs.
        return "SUCCESS";
    }

    @Override
    protected void fillRequest(ParseTreeHash h) throws ParseTreeErrorException
    {
        // VCRJOBID must exist both in the caller's hash and in the request template.
        h.get("VCRJOBID").set(requestHash.get("VCRJOBID").get());
    }
}
