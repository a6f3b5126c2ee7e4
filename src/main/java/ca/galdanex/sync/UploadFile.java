/*
 * Uploads a file's contents to the host named by the request's "link" field, using a
 * ticket-authenticated UPLOAD request. fillRequest copies eight file fields from the caller's
 * hash. On a "succeeded" response, parseResponse records the link as the entry's download link in
 * DatabaseHelper, keyed by QCONTENTID and this data center. uploadKeys lists the fields a caller
 * is expected to supply.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class UploadFile extends TicketTask {

	public UploadFile( final Integer datacenterID, final ParseTreeHash reqHash ) throws ParseTreeErrorException, SyncException {
		super(datacenterID, "Quploadfile", reqHash, RequestMethod.UPLOAD );
		requestTemplate = new ParseTreeTemplateKeyList("header;"
				+ "EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;"
				+ "VFNAME;OWNER;VFDATACENTERID;VFDATACLUSTERID;CONTENTOWNER;QCONTENTNAME;"
				+ "filesize;link;"
				, ";" );
		responseTemplate = new ParseTreeTemplateKey("response", ";");
		serverURL = "http://" + reqHash.get("link").get() + "/uploads";
	}

	@Override
	protected String parseResponse(ParseTreeHash req, ParseTreeObject rep) throws ParseTreeErrorException {
		String result = "FAIL";
		if(rep.get().equals("succeeded")) {
			// update this entry's saved download link
			DatabaseHelper inst = DatabaseHelper.getInstance(SyncUtils.appContext); 
			synchronized (inst) {
				try {
					// QCONTENTID is read from the caller's hash even though it is not in the
					// request template. A missing or non-numeric value lands in the catch and
					// yields "FAIL".
					inst.updateDownloadLink(Integer.valueOf(requestHash.get("QCONTENTID").get()),
							requestHash.get("link").get(),
							DataCenterId );
					result = "SUCCESS";
				} catch(Exception e){
					result = "FAIL";
				}
			}
		}
		return result;
	}
	
	@Override
	protected void fillRequest(ParseTreeHash reqHash) {
		reqHash.copyFrom(requestHash, new String[]{ "VFNAME","OWNER","VFDATACENTERID",
				"VFDATACLUSTERID","CONTENTOWNER","QCONTENTNAME","filesize","link" });
	}

	/**
	 * This list has eleven keys, more than the eight sent. QPATH, QCONTENTTYPE and QCONTENTID are
	 * kept for local use, such as the QCONTENTID lookup above.
	 */
	final static public String[] uploadKeys = {	"VFNAME", "OWNER", "VFDATACENTERID", "VFDATACLUSTERID", "CONTENTOWNER",
		"QCONTENTNAME", "filesize", "QPATH", "QCONTENTTYPE", "QCONTENTID", "link" };
}
