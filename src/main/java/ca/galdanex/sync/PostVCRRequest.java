/*
 * Requests a new VCR job in the device's locale and stores the server's reply as the current job
 * in VcrDatabase. fillRequest sets MSGLANGUAGE. parseResponse takes the first returned entry,
 * marks it with VCRSTATUS 0, clears the job store and saves that entry.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

import java.util.HashMap;
import java.util.Locale;

public class PostVCRRequest extends LoginTask {
    public PostVCRRequest(ParseTreeHash _requestHash) throws ParseTreeErrorException, SyncRetryException {
        super("PostVCRRequest", _requestHash, RequestMethod.POST);
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;MSGLANGUAGE;", ";");
        this.responseTemplate = new ParseTreeTemplateKey("[VCRJOBID;VCRQUEUEORDER;VCROFFICEHOUR;]",
                ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) throws ParseTreeErrorException {
        VcrDatabase db = VcrDatabase.getInstance(SyncUtils.appContext);
        if (_fullResponse.ArraySize() > 0)
        {
            // Only the first entry is kept; any further entries in the reply are ignored.
            HashMap<String, String> value = _fullResponse.get(0).convertToNormalHashMap();
            value.put("VCRSTATUS", String.valueOf(0));
            synchronized (db) {
                // Existing jobs are cleared before the save, under the same lock, so the new job
                // replaces them.
                db.clearAll();
                db.saveJob(value);
                return "SUCCESS";
            }
        } else
        {
            // An empty reply array leaves the stored jobs untouched.
            return "FAIL";
        }
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash) throws ParseTreeErrorException {
        // Locale.toString gives forms such as en_US, which are sent as the message language.
        Locale locale = SyncUtils.appContext.getResources().getConfiguration().locale;
        _requestHash.get("MSGLANGUAGE").set(locale.toString());
    }
}
