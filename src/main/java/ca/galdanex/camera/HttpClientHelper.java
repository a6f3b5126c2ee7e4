/*
 * Static HTTP helpers over Apache HttpClient for GET, form POST and binary POST. They return the
 * body as text, as a stream, or as a map with "response" and "statuscode". The GET methods share
 * one lazily built client from getClient, so parameter changes made by one call stay for later
 * calls. The POST methods build a fresh DefaultHttpClient per call. postForm also publishes the
 * response cookies, and on request the session id, through the static cookies and sessionId
 * fields.
 */
package ca.galdanex.camera;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {
	
	/**
	 * Shared by openStream, getPageText and fetchPageWithStatus, and created on first use by
	 * getClient.
	 */
	private static HttpClient httpClient = null;
	
	public static InputStream openStream(String connectionURL) throws IOException {
		
        HttpClient httpclient = getClient();

        HttpParams httpParameters = httpclient.getParams();
		// These 5 s connect and 10 s read timeouts are set on the shared client's params, so they
		// replace the 100 s values from getClient for every later GET as well.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        httpclient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8");

        HttpGet httpget = new HttpGet(connectionURL);
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();

        InputStream in = entity.getContent();
        // A non-200 status returns null instead of the body stream.
        if (response.getStatusLine().getStatusCode() != 200)
        	in = null;
        return in;
    }

	// fetch a page, sending the given PHP session id as a cookie
	public static String getPageText(String connectionURL, String phpsessid) throws Exception {
		
		BufferedReader in = null;

		try {
			HttpClient client = getClient();
			HttpGet request = new HttpGet();
			// The session id travels as a PHPSESSID cookie header; exceptions propagate to the
			// caller.
			request.addHeader("Cookie", "PHPSESSID="+ phpsessid);

			request.setURI(new URI(connectionURL));
			HttpResponse response = client.execute(request);
			in = new BufferedReader
			(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Lines are rejoined with the platform separator, so a non-empty body ends with one
			// and CR/LF endings are normalized; the text is decoded with the default charset,
			// unlike postForm's explicit UTF-8.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			String page = sb.toString();
			return page;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Cookies from the most recent postForm response, overwritten on each call.
	 */
	public static List cookies;
	/**
	 * Set only by postForm calls with dosession false.
	 */
	public static String sessionId;

	/**
	 * Returns the body text, "sessionerror" when a session id was requested but no cookie value
	 * was found, or null on protocol or I/O failure. The phpsessid value "non" means no cookie is
	 * sent.
	 */
	public static String postForm(String connectionURL, ArrayList<? extends NameValuePair> nameValuePairs, boolean dosession, String phpsessid) throws IOException {
		BufferedReader in = null;
		String result = null;
		try {

			// A new client starts with an empty cookie store, so the cookies read below come only
			// from this exchange.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(connectionURL);

			if (!phpsessid.equals("non")) {
				request.addHeader("Cookie", "PHPSESSID=" + phpsessid);
			}

			request.addHeader("Content-Type", "application/x-www-form-urlencoded");

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			request.setEntity(entity);

			// execute HTTP post request
			HttpResponse response = httpClient.execute(request);
			// cookies the server set with this response
			cookies = httpClient.getCookieStore().getCookies();
			if (!dosession) {
				// Takes the first value in the cookie list's string form: the text after "[value:
				// " up to the next "]".
				Pattern p = Pattern.compile("\\[value: (.*?)\\]");
				Matcher m = p.matcher(cookies.toString());
				if (!m.find()) {
					return "sessionerror";
				}
				sessionId = m.group(1);
			}
			in = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			// return page
			result = sb.toString();
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Posts raw bytes as binary/octet-stream with the caller's headers added; the keys and values
	 * of headerList are cast to String. The map holds "response" only when a body was read and
	 * "statuscode" only when a response arrived, so an I/O failure yields an empty map.
	 */
	public static HashMap postBinary(String connectionURL, HashMap headerList, String action, ByteArrayOutputStream bytearray, String type) {
		HashMap resultList;
		String response = null;
		HttpResponse resp = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(connectionURL);

		InputStream mInputStream = new ByteArrayInputStream(bytearray.toByteArray());
		// The length comes from the buffer size, so the request carries a fixed Content-Length.
		InputStreamEntity isEntity = new InputStreamEntity(mInputStream, bytearray.size());

		isEntity.setContentType("binary/octet-stream");

		httppost.setEntity(isEntity);
		httppost.addHeader("User-Agent", "Android");

		httppost.addHeader("Connection", "close");

		Set<String> keys = headerList.keySet();
		for(Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			String value = (String) headerList.get(key);
			httppost.addHeader(key, value);
		}

		try {
			resp = httpclient.execute(httppost);
			HttpEntity responseEntity = resp.getEntity();
			response = EntityUtils.toString(responseEntity);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}

		resultList = new HashMap();
		if (response != null)
			resultList.put("response", response);

		if (resp != null)
			resultList.put("statuscode", String.valueOf(resp.getStatusLine().getStatusCode()));

		return resultList;
	}

	/**
	 * Lazily builds the shared client with 100000 ms (100 s) timeouts for connecting, reading and
	 * waiting for a pooled connection.
	 */
	private static HttpClient getClient() {
		if (httpClient == null) {
			httpClient  = new DefaultHttpClient();
			 HttpParams params = httpClient.getParams();
		     HttpConnectionParams.setConnectionTimeout(params, 100000);
		     HttpConnectionParams.setSoTimeout(params, 100000);
		     ConnManagerParams.setTimeout(params, 100000);
		}
		return httpClient;
	}
	
	/**
	 * Sends a GET without a cookie and returns the body and the status code as strings, whatever
	 * the status; exceptions propagate.
	 */
	public static HashMap fetchPageWithStatus(String connectionURL) throws Exception {
		BufferedReader in = null;
		String page;
		HashMap resultList = new HashMap();
		
		try {
			HttpClient client = getClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(connectionURL));
			HttpResponse response = client.execute(request);
			in = new BufferedReader
			(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			page = sb.toString();

			resultList.put("response", page);
			resultList.put("statuscode", String.valueOf(response.getStatusLine().getStatusCode()));
			return resultList;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
}
