/*
 * Base for the sync request tasks: a subclass supplies request and response templates, fills its
 * own fields and interprets the reply. This class resolves the server address and cluster, then
 * builds, sends and unwraps each request. Construction looks up the data-center row in
 * LoginService.fetchServerList and can throw before any request exists. execute() sets the common
 * header fields and calls populateHash, which subclasses chain to fillRequest, then serializes the
 * hash with ';' and sends it by the chosen RequestMethod to serverURL/TaskName.php. The text
 * between the START and END markers becomes a ParseTreeObject for parseResponse, and any status
 * other than SUCCESS becomes an exception.
 */
package ca.galdanex.sync;

import android.net.Uri;
import android.util.Log;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.HttpClientHelper;
import ca.galdanex.camera.LoginService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public abstract class ServerTask
{
    /**
     * When true, execute refuses to run while SyncUtils.appContext is null; AccountTask clears it.
     */
    protected boolean requiresContext = true;

    
    /**
     * The serverURL argument is replaced by the row-1 entry at the data-center index, so with
     * DataCenterId 1 and a row 1 of two addresses the second address is used.
     * ensureCredentialInCenter is then given the AppState email and both password hashes, and a
     * negative cluster id aborts construction.
     */
    public ServerTask(Integer DataCenterId, String serverURL, String TaskName, ParseTreeHash requestHash,
                      RequestMethod method) throws SyncRetryException
    {
        this.DataCenterId = DataCenterId;
        this.serverURL = serverURL;
        this.TaskName = TaskName;
        this.requestHash = requestHash;

        // For TaskName GetAccountInfo the markers are MESSAGEGetAccountInfoSTART and
        // MESSAGEGetAccountInfoEND.
        startMarker = "MESSAGE" + TaskName + "START";
        endMarker = "MESSAGE" + TaskName + "END";
        this.method = method;

        ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(SyncUtils.appContext);

        // Needs at least three rows and a row-1 entry at the index; a negative id or short row
        // throws the retry exception rather than an index error.
        if (DataCenterId >= 0 && allADDRS_thisEMAILID.size() >= 3
                && allADDRS_thisEMAILID.get(1).size() > DataCenterId)
        {
            this.serverURL = allADDRS_thisEMAILID.get(1).get(DataCenterId);
        }
        else
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
        ClusterId = LoginService.ensureCredentialInCenter(this.DataCenterId, AppState.getInstance().getEmailId(),
                AppState.getInstance().getLoginHashedPassword(), AppState.getInstance().getNormalHashedPassword(),
                SyncUtils.appContext);

        if (ClusterId < 0)
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
    }

    /**
     * Same setup without the cluster lookup, so ClusterId stays unset unless a subclass assigns
     * it, as AccountTask does.
     */
    public ServerTask(Integer DataCenterId, String TaskName, ParseTreeHash requestHash,
                      RequestMethod method) throws SyncRetryException
    {
        this.DataCenterId = DataCenterId;
        this.TaskName = TaskName;
        this.requestHash = requestHash;

        startMarker = "MESSAGE" + TaskName + "START";
        endMarker = "MESSAGE" + TaskName + "END";
        this.method = method;

        ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(SyncUtils.appContext);

        if (DataCenterId >= 0 && allADDRS_thisEMAILID.size() >= 3
                && allADDRS_thisEMAILID.get(1).size() > DataCenterId)
        {
            this.serverURL = allADDRS_thisEMAILID.get(1).get(DataCenterId);
        }
        else
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
    }

    String startMarker = "";
    String endMarker = "";
    /**
     * Subclass constructors may replace this with another row of the server list after super()
     * returns; execute appends /TaskName.php to it.
     */
    String serverURL;

    String TaskName;

    ParseTreeHash requestHash;

    /**
     * Subclass constructors must set both templates; execute throws INVALID_FORMAT while either is
     * null.
     */
    ParseTreeTemplateKeyList requestTemplate = null;
    ParseTreeTemplateKey responseTemplate = null;

    public ParseTreeTemplateKey getResponseTemplate()
    {
        return responseTemplate;
    }

    RequestMethod method;

    Integer DataCenterId;
    Integer ClusterId;

    /**
     * When false, execute fills the request and then throws SyncDeniedException without any
     * network call.
     */
    Boolean needsRun = true;

    /**
     * Returns the status; only "SUCCESS" lets execute return the parsed result, and any other
     * value is thrown as an exception.
     */
    protected abstract String parseResponse(ParseTreeHash h, ParseTreeObject result) throws ParseTreeErrorException;

    /**
     * Appends each param as key=value&, the value URL-encoded, so {cmd=a;b} gives url?cmd=a%3Bb&.
     * Returns the page text, or null when the request throws.
     */
    public static String buildUrl(String url, HashMap<String, String> params)
    {
        String paramsURL = url + "?";
        // Parameter order follows HashMap iteration, which is unspecified.
        for (String key : params.keySet())
        {
            paramsURL += key + "=" + Uri.encode(params.get(key)) + "&";
        }
        String data = null;
        try
        {
            data = HttpClientHelper.getPageText(paramsURL, "");
        }
        catch (Exception e1)
        {
        }
        return data;
    }

    /**
     * Wraps the whole serialized request in a single cmd parameter; every transfer mode in execute
     * goes through this, and TicketTask overrides it to add a ticket.
     */
    protected HashMap createCommandMap(String cmd)
    {
        HashMap params = new HashMap();

        params.put("cmd", cmd);

        return params;
    }

    public ParseTreeObject execute() throws ParseTreeErrorException, SyncException
    {
    	if(requestTemplate == null ||responseTemplate == null)
    	{
    		throw new SyncRetryException("INVALID_FORMAT");
    	}
        if (SyncUtils.appContext == null && requiresContext)
        {
            throw new SyncRetryException("NULL_CONTEXT");
        }

        String status = "FAIL";
        // local copy
        ParseTreeHash h = new ParseTreeHash(requestTemplate);

        // super call
        h.get("header").set(TaskName);
        // These header values are written before populateHash, so subclasses may overwrite them.
        h.get("EMAILID").set(AppState.getInstance().getEmailId());
        h.get("DATACENTERID").set(String.valueOf(DataCenterId));
        h.get("DATACLUSTERID").set(String.valueOf(ClusterId));

        // subclass call
        populateHash(h);
        // Flattened by toList in template order and joined with ';' into the single string sent as
        // cmd.
        ArrayList<String> ret = h.toList(requestTemplate);
        String PostBodyString = Syntax.serializeArrayList(ret, ";");

        String response = null;
        ParseTreeObject result = new ParseTreeObject(responseTemplate);

        if (needsRun)
        {
            String u;
            // Every mode targets serverURL/TaskName.php; only the transport differs.
            switch (method)
            {
            case GET:
                u = serverURL + "/" + TaskName + ".php";
                response = buildUrl(u, createCommandMap(PostBodyString));
                break;
            // UPLOAD needs QPATH and QCONTENTTYPE in the task's requestHash; the file sent is
            // QPATH plus the extension mapped from the content type.
            case UPLOAD:
                u = serverURL + "/" + TaskName + ".php";
                if (requestHash.get("QPATH") == null)
                    throw new SyncRetryException("NULL_PATH");
                String extension = SyncUtils.extensionFor(Integer.valueOf(requestHash.get("QCONTENTTYPE").get()));
                response = uploadFile(u, createCommandMap(PostBodyString), requestHash.get("QPATH").get(),
                        extension);
                break;
            // DOWNLOAD saves QCONTENTNAME plus the mapped extension into the temp directory. Any
            // non-null return, including FAIL or NOSUCHFILE, is wrapped in the markers so it
            // reaches parseResponse as the payload.
            case DOWNLOAD:
                u = serverURL + "/" + TaskName + ".php";

                int contentType = Integer.valueOf(requestHash.get("QCONTENTTYPE").get());
                String extensionStr = SyncUtils.extensionFor(contentType);
                String downloadFileName = requestHash.get("QCONTENTNAME").get();
                String fileRelativePathOnServer = downloadFile(u, createCommandMap(PostBodyString),
                        downloadFileName, extensionStr);
                response = fileRelativePathOnServer;
                if (response != null)
                {
                    String s = startMarker + response + endMarker;
                    response = s;
                }

                break;
            case POST:
                u = serverURL + "/" + TaskName + ".php";
                response = postRequest(u, createCommandMap(PostBodyString));
                break;
            default:
                break;
            }
        }
        else
        {
            throw new SyncDeniedException("NONEEDRUN");
        }

        // A null response, from a failed transport or an unhandled method, leaves status at FAIL.
        if (response != null)
        {
            if (response.contains(startMarker) && response.contains(endMarker))
            {
                String content = SyncUtils.extractBetween(response, startMarker, endMarker);
                // The -1 limit keeps trailing empty fields, so "a;b;" splits into a, b and an
                // empty string rather than two items.
                String[] data = content.split("[;]", -1);

                // If the payload does not fit the template, the exception is dropped and
                // parseResponse gets the empty object built from the template earlier.
                try
                {
                    result = new ParseTreeObject(data, new Integer[]
                    {
                        0
                    }, responseTemplate);
                }
                catch (ParseTreeErrorException e)
                {
                }

                if (result != null)
                {
                    status = parseResponse(h, result);
                }
            }
            else if (response.contains("Permission") && response.contains("Denied"))
            {
                status = SyncUtils.describeDenial(response);
            }
            else if (response.contains("DatabaseAccessError" + TaskName))
            {
                status = "DatabaseAccessError";
            }
        }

        // Denial replies raise SyncException and everything else raises SyncRetryException, with
        // the status as the message; a null response, for example, throws
        // SyncRetryException("FAIL").
        if (!status.equals("SUCCESS"))
        {
            if (response != null && response.contains("Permission") && response.contains("Denied"))
                throw new SyncException(status);
            throw new SyncRetryException(status);
        }
        else
        {
            return result;
        }
    }

    /**
     * Hook called after the header fields are set; the bases shown write their credential fields
     * here and then call fillRequest.
     */
    protected abstract void populateHash(ParseTreeHash h) throws ParseTreeErrorException;

    /**
     * Posts a multipart form over HTTP/1.1, with the file as part uploadedfile and each param as a
     * text part. Returns the reply body as text, or null if executing or reading fails.
     */
    public static String uploadFile(String requestURL, HashMap<String, String> params,
            String targetFileNameWithoutExtension, String fileExtension)
    {
    	String serverResponse = null;
    	
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        
        HttpPost httppost = new HttpPost(requestURL);

        File file = new File(targetFileNameWithoutExtension + "." + fileExtension);

        FileBody fileBody = new FileBody(file);

        entityBuilder.addPart("uploadedfile", fileBody);
       
        for (String key : params.keySet())
        {
        	entityBuilder.addTextBody(key, params.get(key));
        }
        
        httppost.setEntity(entityBuilder.build());

        try
        {
        // execute POST request to the given URL
        HttpResponse response = httpclient.execute(httppost);

        // read the response body as text
        HttpEntity resEntity = response.getEntity();
        serverResponse = EntityUtils.toString(resEntity);
        }
        catch (Exception e)
        {
        }

        return serverResponse;
    }

    /**
     * Turns the map into form name/value pairs, logs the URL, and returns the text from
     * HttpClientHelper.postForm, or null if that throws.
     */
    public static String postRequest(String requestURL, HashMap params)
    {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Object key : params.keySet())
        {
            nameValuePairs.add(new BasicNameValuePair((String) key, (String) params.get(key)));
        }

        Log.i("request link", requestURL);

        String data = null;

        try
        {
            data = HttpClientHelper.postForm(requestURL, nameValuePairs, true, "0");
        }
        catch (Exception e)
        {
        }

        return data;

    }

    // returns the downloaded file's name, or "NOSUCHFILE", "FAIL" or null on failure
    public static String downloadFile(String requestURL, HashMap params, String targetFileNameWithoutExtension,
            String fileExtension)
    {

        // Parameters travel in the query string of a GET, each value URL-encoded.
        String paramsURL = requestURL + "?";
        for (Object key : params.keySet())
        {
            paramsURL += key + "=" + Uri.encode((String) params.get(key)) + "&";
        }

        // FAIL until the URL parses, then null, and back to FAIL if the connection cannot open; an
        // exception during the transfer returns whatever was held, normally null.
        String relativePath = "FAIL";
        URL url = null;
        try
        {
            url = new URL(paramsURL);
            relativePath = null;
        }
        catch (Exception e1)
        {
            url = null;
        }

        HttpURLConnection ucon = null;

        if (url != null)
        {
            try
            {
                ucon = (HttpURLConnection) url.openConnection();
            }
            catch (Exception e)
            {
                relativePath = "FAIL";
            }
        }

        int contentLength = 0;
        if (ucon != null)
        {
            try
            {
                ucon.setRequestMethod("GET");

                // A 10000 ms connect timeout; no read timeout is set here.
                ucon.setConnectTimeout(10000);
                ucon.connect();

                // getContentLength gives -1 when the server sends no length, which the check below
                // treats as failure.
                contentLength = ucon.getContentLength();

                String fileName = targetFileNameWithoutExtension + "." + fileExtension;
                String toploadDir = SyncUtils.getTempDirectory();

                // An empty temp directory path aborts the download.
                if (toploadDir.isEmpty())
                {
                    throw new SyncAbortException("tmp folder");
                }
                String topLoadedFile = toploadDir + "/" + fileName;
                File file = new File(topLoadedFile);
                String baseDirPath = new File(toploadDir).getCanonicalPath();
                // The target's canonical path must lie inside the temp directory, so a name such
                // as ../x is rejected before anything is written.
                if (!file.getCanonicalPath().startsWith(baseDirPath + File.separator))
                {
                    throw new SyncAbortException(topLoadedFile);
                }
                // An existing file of the same name is removed first; if deletion fails, the
                // download aborts.
                if (file.exists())
                {
                    boolean deleteSuccess = file.delete();
                    if (!deleteSuccess)
                        throw new SyncAbortException(topLoadedFile);
                }
                FileOutputStream outputStream = new FileOutputStream(file);

                InputStream inputStream;
                byte[] buffer = new byte[2048];
                int readBytes = 0;
                inputStream = ucon.getInputStream();
                // Copies in chunks of up to 2048 bytes until read returns -1.
                while ((readBytes = inputStream.read(buffer)) > 0)
                {

                    outputStream.write(buffer, 0, readBytes);
                }
                outputStream.close();
                inputStream.close();

                // whether the server answered with 200
                boolean status = false;

                // whether the downloaded content is usable
                boolean valid = false;

                if (ucon.getResponseCode() == 200)
                {
                    status = true;
                }

                // A jpg counts as valid only with status 200 and a Content-Length above 2048
                // bytes; other types need status 200 and a file that FileHelper can read back.
                if (!fileExtension.equals("jpg"))
                {
                    // non-jpg files must be readable by FileHelper
                    byte[] retBytes = FileHelper.readFileBytes(topLoadedFile);
                    valid = (status && retBytes != null);
                }
                else
                {
                    valid = (status && contentLength > 2048);
                }
                // The file is kept only when its size equals Content-Length, e.g. 5000 announced
                // and 5000 written. Otherwise it is deleted, and NOSUCHFILEONSERVER in the buffer,
                // which holds the last chunk read, makes the result NOSUCHFILE.
                if (contentLength != file.length() || contentLength == -1 || !valid)
                {
                    if (new String(buffer, "UTF-8").contains("NOSUCHFILEONSERVER"))
                    {
                        relativePath = "NOSUCHFILE";
                    }
                    file.delete();
                }
                else
                {
                    // Success returns the bare file name, not the full temp path.
                    relativePath =
                            targetFileNameWithoutExtension + "." + fileExtension;

                }
            }
            catch (Exception e)
            {
            }
        }

        return relativePath;
    }
}
