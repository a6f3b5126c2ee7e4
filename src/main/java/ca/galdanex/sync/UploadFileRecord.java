/*
 * Registers an uploaded file's record with the server through a ticket-authenticated POST to the
 * "/uploads" path. fillRequest copies fifteen record fields, matching the template after the login
 * and ticket fields. On a "succeeded" response, parseResponse marks the local content as uploaded
 * in DatabaseHelper, using QLOCALID and QSOURCEMEMO with -1 as the last argument. Any other
 * response, or an exception during that update, returns "FAIL".
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class UploadFileRecord extends TicketTask {
	
	public UploadFileRecord(final Integer datacenterID, final ParseTreeHash reqHash) throws ParseTreeErrorException, SyncException {
		super(datacenterID, "Quploadfilerecord", reqHash, RequestMethod.POST);
		// This appends to the serverURL value the superclass constructor left, rather than
		// replacing it.
		serverURL += "/uploads";
		
		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;"+
				"VFNAME;OWNER;VFDATACENTERID;VFDATACLUSTERID;"+
				"QCONTENTNAME;CONTENTOWNER;QSETTINGS;QSHARETIME;"+
				"QLOCALID;QSOURCEMEMO;QCONTENTTYPE;QDOWNLOADLINK;QDLDCINDEX;QREPLYLOCALID;QREPLYSOURCE;", ";" );
		responseTemplate = new ParseTreeTemplateKey("response",";");
	}
	
	@Override
	protected String parseResponse(ParseTreeHash req, ParseTreeObject rep) throws ParseTreeErrorException {
		String result = "SUCCESS";
		if(rep.get().equals("succeeded")) {
			// update the database to reflect the link being available
			DatabaseHelper inst = DatabaseHelper.getInstance( SyncUtils.appContext );
			try {
				synchronized (inst) {
					// Unlike UploadFile, the values come from the filled request req rather than
					// requestHash. A non-numeric QLOCALID throws inside the try and returns
					// "FAIL".
					inst.markContentUploaded(Integer.valueOf(req.get("QLOCALID").get()), req.get("QSOURCEMEMO").get(),-1);
				}
			} catch(Exception e) {
				return "FAIL";
			}

		} else result = "FAIL";
		return result;
	}
	@Override
	protected void fillRequest(ParseTreeHash reqHash) {
		reqHash.copyFrom(requestHash, new String[]{ "VFNAME","OWNER",
				"VFDATACENTERID","VFDATACLUSTERID","QCONTENTNAME",
				"CONTENTOWNER","QSETTINGS","QSHARETIME","QLOCALID",
				"QSOURCEMEMO","QCONTENTTYPE","QDOWNLOADLINK","QDLDCINDEX",
				"QREPLYLOCALID","QREPLYSOURCE"});
	}
}
