/*
 * Posts the status of a key string for one VFNAME entry, and when the server reports it stored,
 * sets that entry's local status to 2. fillRequest copies the fields listed in fieldNames from the
 * task's own requestHash into the outgoing hash. parseResponse reads VFNAME, OWNER and ISFORMAL
 * back from _response to find the row to update.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class PostKeyStatusString extends BetaLoginTask {
    /**
     * These are the keys fillRequest copies from requestHash. The last entry is the bracketed
     * recipient group of the request template.
     */
    public static final String[] fieldNames = new String[]{
            "VFNAME",
            "OWNER",
            "ISFORMAL",
            "[RECIPIENT;DATACENTERID;DATACLUSTERID;epsilon|mu|;]",
    };
    public PostKeyStatusString(ParseTreeHash _requestHash) throws ParseTreeErrorException, SyncRetryException {

        super("PostKeyStatusstring", _requestHash, RequestMethod.POST);
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;VFNAME;OWNER;DATACENTERID;DATACLUSTERID;ISFORMAL;[RECIPIENT;DATACENTERID;DATACLUSTERID;epsilon|mu|;];", ";");
        this.responseTemplate = new ParseTreeTemplateKey("response", ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) {
        String result;
        try {
            // KeystringExists also counts as SUCCESS but leaves the local status as it was. Any
            // other reply, or a missing or non-numeric ISFORMAL, yields FAIL through the catch.
            if (_fullResponse.get().equals("PostKeystringSucceeded")) {
                DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
                synchronized(db) {
                    db.updateVfStatus(_response.get("VFNAME").get(), _response.get("OWNER").get(), Integer.valueOf(_response.get("ISFORMAL").get()), 2);
                    result = "SUCCESS";
                }
            }
            else if (_fullResponse.get().equals("KeystringExists"))
            {
                result = "SUCCESS";
            }
            else
            {
                result = "FAIL";
            }
        } catch (Exception e)
        {
            result = "FAIL";
        }
        return result;
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash) {
        _requestHash.copyFrom(requestHash, fieldNames);
    }
}
