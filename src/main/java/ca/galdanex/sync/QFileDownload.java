/*
 * Downloads one content file from a per-request link, moves it into its content folder and updates
 * its database record. The constructor points serverURL at QDOWNLOADLINK, and fillRequest copies
 * four naming fields. parseResponse either deletes the content row on NOSUCHFILE, or moves the
 * returned temp file to its final path and stores that path with status 2. The task's requestHash
 * must also hold QCONTENTID, QCONTENTNAME and QCONTENTTYPE, which parseResponse reads.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

import java.io.File;
import java.io.IOException;

public class QFileDownload extends TicketTask {

    public QFileDownload(Integer dataCenterId, ParseTreeHash _requestHash) throws ParseTreeErrorException, SyncException {
        super(dataCenterId, "Qfiledownload", _requestHash, RequestMethod.DOWNLOAD);

        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;VFNAME;OWNER;DATACENTERID;DATACLUSTERID;CONTENTOWNER;QCONTENTNAME;", ";");
        this.responseTemplate = new ParseTreeTemplateKey("tmpfilename",
                ";");
        // The link is prefixed with an http scheme and replaces the URL that the superclass set.
        this.serverURL = "http://" + _requestHash.get("QDOWNLOADLINK").get();
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) throws ParseTreeErrorException {
        String result ="SUCCESS";
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        if (_fullResponse.get().equals("NOSUCHFILE"))
        {

            synchronized (db) {
                // When the server has no such file, the local content row is removed and
                // NOSUCHFILE is returned.
                db.deleteContentById(Long.valueOf(this.requestHash.get("QCONTENTID").get()));
                result = "NOSUCHFILE";
            }

        }
        else {
            final String tmpFolder = String.valueOf(SyncUtils.getTempDirectory());
            // The reply is a file name relative to the temp directory.
            final String tmpfile = tmpFolder + "/" + _fullResponse.get();
            File f = new File(tmpfile);
            // Names that resolve outside the temp folder, such as ones containing ".." segments,
            // are rejected before anything is renamed.
            if (!isInsideFolder(tmpFolder, f)) {
                return "FAIL";
            }
            String newPath = SyncUtils.getFolderFilePath(_response.get("VFNAME").get(), _response.get("OWNER").get(), this.requestHash.get("QCONTENTNAME").get());
            String extension = SyncUtils.extensionFor(Integer.valueOf(this.requestHash.get("QCONTENTTYPE").get()));
            // The file gets an extension derived from QCONTENTTYPE, but the path stored below is
            // newPath without it. A failed rename, for example across filesystems, returns FAIL.
            if (!f.renameTo(new File(newPath + "." + extension))) {
                return "FAIL";
            }

            // The path and status are updated under one lock. If this fails, FAIL is returned even
            // though the file has already been moved.
            try {
                synchronized (db) {
                    db.updateContentPath(Long.valueOf(this.requestHash.get("QCONTENTID").get()), newPath);
                    db.updateContentStatus(Integer.valueOf(this.requestHash.get("QCONTENTID").get()).intValue(), 2);
                }
            } catch (Exception e) {
                // updating the stored content record failed
                result = "FAIL";
            }
        }

        return result;
    }

    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            // The trailing separator keeps a sibling such as /tmpX from matching a base of /tmp.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // Canonical paths resolve ".." and symbolic links, so the prefix test compares real
            // locations. An IOException counts as outside.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash) {
        // Only these four fields are copied. QDOWNLOADLINK, QCONTENTID and QCONTENTTYPE stay in
        // requestHash for the constructor and parseResponse.
        _requestHash.copyFrom(requestHash,
                new String[]{
                        "VFNAME",
                        "OWNER",
                        "CONTENTOWNER",
                        "QCONTENTNAME",
                });
    }
}
