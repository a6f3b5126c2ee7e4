// Stand-in for the app's own server (its HTTP pages and <Task>.php calls): see ReplacementServer.
package ca.galdanex.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import ca.galdanex.EmailValidation.EmailValidator;
import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.stubs.natives.QSystemFunction;
import ca.galdanex.stubs.server.ServerState.Account;
import ca.galdanex.stubs.server.ServerState.Content;
import ca.galdanex.stubs.server.ServerState.Job;
import ca.galdanex.stubs.server.ServerState.Vf;
import ca.galdanex.sync.SyncUtils;

/**
 * Answers every page the app posts to, whatever host list it took the URL from: the directory,
 * registration, login and password pages of LoginService and the camera tasks, and each
 * &lt;Task&gt;.php call of the request classes, whose single "cmd" field is parsed against the
 * request template that class sends and answered in its reply template.
 */
class HttpHandlers implements HttpHandler {

	/** Request and reply templates of each task, as its request class in ca.galdanex.sync sets them. */
	static final Map<String, String[]> TEMPLATES = new HashMap<String, String[]>();

	static final String MEMBERS = "[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;ACCEPTANCE;]";
	static final String ITEMS = "[QCONTENTNAME;CONTENTOWNER;QSETTINGS;QSHARETIME;{QLOCALID};{QSOURCEMEMO};QCONTENTTYPE;"
			+ "QDOWNLOADLINK;QDLDCINDEX;QCONTENTAUTOID;QREPLYLOCALID;QREPLYSOURCE;]";
	static final String VIEWS = "[QLOCALID;QSOURCEMEMO;[RECIPIENT;QSERVERVIEWRECORD;];]";
	static final String ACKS = "[QCONTENTVIEWRECORDBUFFERID;serverackid;]";
	/** What the server keeps of each content, from a share or an upload record. */
	static final String[] CONTENT_FIELDS = {"QCONTENTNAME", "CONTENTOWNER", "QSETTINGS", "QSHARETIME", "QLOCALID",
			"QSOURCEMEMO", "QCONTENTTYPE", "QDOWNLOADLINK", "QDLDCINDEX"};

	static void task(String name, String request, String reply) {
		TEMPLATES.put(name, new String[] {request, reply});
	}

	static {
		String head = "header;EMAILID;DATACENTERID;DATACLUSTERID;";
		String beta = head + "loginhashed1pwd;beta2;";
		String vcr = head + "loginhashed1pwd;macaddress;";
		String ticket = head + "ticketidonserver;";
		String vf = "VFNAME;OWNER;DATACENTERID;DATACLUSTERID;";
		String vfList = "[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;MAXTEXTAUTOID;];";
		String vfInfo = "[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;ISFORMAL;" + MEMBERS + ";";
		task("GetAllVFInfo", beta, vfInfo + "]");
		task("GetAllVFInfo_withMaxAutoID", beta, vfInfo + "MAXTEXTAUTOID;]");
		task("GetContactList", beta, "[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;PUBLICKEY;USERTYPE;INVITEMSG;]");
		task("GetAccountInfo", beta,
				"[currentserverdate;registrationdate;numfreemonth;numearnedmonth;paiddollars;vcruseddollars;]");
		task("GetKeyStatusstring", beta + vf, "epsilon|mu|");
		task("PostKeyStatusstring", beta + vf + "ISFORMAL;[RECIPIENT;DATACENTERID;DATACLUSTERID;epsilon|mu|;];", "response");
		task("GetVstring", beta + vf, "response");
		task("GetPushTickets", beta + "macaddress;", "[ticketidonserver;TICKET;]");
		task("PostBetastring", head + "loginhashed1pwd;oldbeta1;oldbeta2;newbeta1;newbeta2;newbeta2hash;beta0;", "response");
		task("PostBicdroidMessage", beta + "[BICCHNID;BICCHNMESSAGE;BICCHNTIMESTAMP;];", "[BICCHNID;BICCHNAUTOID;]");
		task("GetBicdroidMessage_Language", beta + "language;",
				"[BICCHNAUTOID;BICCHNMESSAGE;BICCHNSOURCESIGN;BICCHNTIMESTAMP;]");
		task("PostConfirmationToCL", beta + "[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;decision;];", "response");
		task("ValidateEmail", beta + "[LOGINEMAIL;];", "[LOGINEMAIL;status;]");
		task("PostInvitationToCL_language", beta + "[LOGINEMAIL;INVITEMSG;MSGLANGUAGE;];", "[LOGINEMAIL;EMAILID;poststatus;]");
		task("GetFreeFileServerName", ticket, "link");
		task("GetPushServerURL", ticket, "link");
		task("GetPushServerURLwithpwd", vcr, "link");
		task("GetQContentForVF", ticket + "DeviceTimeStamp;" + vfList, "[VFNAME;OWNER;" + ITEMS + ";]");
		task("GetQContentForVFwithpwd", head + "loginhashed1pwd;DeviceTimeStamp;" + vfList, "[VFNAME;OWNER;" + ITEMS + ";]");
		task("GetViewRecordForQContent", ticket + "[OWNER;DATACENTERID;DATACLUSTERID;[QLOCALID;QSOURCEMEMO;];];",
				"[OWNER;" + VIEWS + ";]");
		task("PostViewRecord", ticket + "macaddress;[OWNER;DATACENTERID;DATACLUSTERID;"
				+ "[QLOCALID;QSOURCEMEMO;QCONTENTVIEWRECORDBUFFERID;QVIEWRECORD;];];", "[OWNER;" + ACKS + ";]");
		task("AckReceiveOfReply", ticket + "[OWNER;DATACENTERID;DATACLUSTERID;[serverackid;];];", "response");
		task("Quploadfile", ticket + "VFNAME;OWNER;VFDATACENTERID;VFDATACLUSTERID;CONTENTOWNER;QCONTENTNAME;filesize;link;",
				"response");
		task("Quploadfilerecord", ticket + "VFNAME;OWNER;VFDATACENTERID;VFDATACLUSTERID;QCONTENTNAME;CONTENTOWNER;"
				+ "QSETTINGS;QSHARETIME;QLOCALID;QSOURCEMEMO;QCONTENTTYPE;QDOWNLOADLINK;QDLDCINDEX;QREPLYLOCALID;QREPLYSOURCE;",
				"response");
		task("Qfiledownload", ticket + vf + "CONTENTOWNER;QCONTENTNAME;", "tmpfilename");
		task("PostVCRRequest", vcr + "MSGLANGUAGE;", "[VCRJOBID;VCRQUEUEORDER;VCROFFICEHOUR;]");
		task("PostVideoForVCR", vcr + "VCRJOBID;VCRPHOTOID;VCRPHOTOPOSE;filesize;extension;randomnumber;", "response");
		task("CheckJobStatus", vcr + "VCRJOBID;", "VCRSTATUS");
		task("GetBeta0", vcr + "VCRJOBID;VCRPUBLICKEY;", "beta0");
		task("UserCancelJob", vcr + "VCRJOBID;", "VCRSTATUS");
		task("UserGetOriVCRPhoto", vcr, "tmpfilename");
		task("PostOriPhotoForVCR", beta + "filesize;", "response");
	}

	/** A refused call; the reply is the task name and this reason, outside any markers. */
	static class Denied extends Exception {
		private static final long serialVersionUID = 1L;

		Denied(String reason) {
			super(reason);
		}
	}

	final ReplacementServer server;
	final ServerState state;

	HttpHandlers(ReplacementServer server) {
		this.server = server;
		this.state = server.state;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			byte[][] upload = new byte[1][];
			readParams(exchange, params, upload);
			String path = exchange.getRequestURI().getPath();
			Object reply = page(exchange, path.substring(path.lastIndexOf('/') + 1).replace(".php", ""), params, upload[0]);
			byte[] body = reply instanceof byte[] ? (byte[]) reply : ((String) reply).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Form fields of a query, a url-encoded body or a multipart body (whose file part is upload[0]). */
	static void readParams(HttpExchange exchange, Map<String, String> params, byte[][] upload) throws IOException {
		form(exchange.getRequestURI().getRawQuery(), params, StandardCharsets.UTF_8);
		InputStream in = exchange.getRequestBody();
		byte[] body = in.readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!boundary.find()) {
			form(new String(body, StandardCharsets.ISO_8859_1), params, StandardCharsets.ISO_8859_1);
			return;
		}
		// ISO-8859-1 maps bytes to chars one to one, so the file part comes back byte for byte.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
			if (!name.find())
				continue;
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			if (part.substring(0, split).contains("filename="))
				upload[0] = content.getBytes(StandardCharsets.ISO_8859_1);
			else
				params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static void form(String text, Map<String, String> params, Charset charset) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	static String html(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String sha256Hex(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : QSystemFunction.sha256Hash(text.getBytes()))
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}

	Object page(HttpExchange exchange, String name, Map<String, String> p, byte[] upload) throws Exception {
		synchronized (state) {
			switch (name) {
			case "GetServerInfo_withMailWeb":
				// Field 0 counts the data centres, then the web, secure and email URL of each.
				String url = server.baseUrl();
				return "_RPLGSurl_start1;" + url + ";" + url + ";" + url + "_RPLGSurl_end";
			case "GetMyHomeCenterAndCluster": {
				Account a = state.find(p.get("curemail"));
				return a == null ? html("Home", "") : "_gmhccstart_" + a.dataCenter + ";" + a.cluster + "_gmhccend_";
			}
			case "deviceregister":
			case "deviceregister_language":
			case "register_cellnumber":
				return register(name, p);
			case "checkcellnumber": {
				String cell = p.get("fullcellnumber");
				if (state.find(cell) != null)
					return html("Register", "cellaccountexist");
				state.outbox.add(new String[] {cell,
						new String(Base64.getMimeDecoder().decode(p.get("msg")), StandardCharsets.UTF_8)});
				return html("Register", "smssentout");
			}
			case "confirmregistration":
				for (Account a : state.accounts.values())
					if (a.confirmCode != null && a.confirmCode.equals(p.get("code"))) {
						a.confirmed = true;
						a.confirmCode = null;
						return html("Confirm", "registrationconfirmed");
					}
				return html("Confirm", "confirmationfailed");
			case "predeviceLogin":
				return p.containsKey("cmd") ? ensureCredential(p.get("cmd").split(";", -1)) : preDeviceLogin(p);
			case "DeviceLogin": {
				Account a = state.find(p.get("email"));
				if (a == null || !a.confirmed || !a.proves(p.get("password")))
					return html("Login", "");
				exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + ServerState.token(16) + "; path=/");
				return html("MyPhoto.com", "_dlgretstart_" + a.loginEmail + ";" + a.username + ";" + a.alphaLambda
						+ "_dlgretend_" + (a.betaHash != null ? "BETAHASBEENSET" : ""));
			}
			case "ForceLocationAndPwdChange": {
				Account a = state.find(p.get("curemail"));
				if (a == null || !a.forcePwdChange || !a.normal.equals(p.get("normalhashedpwd")))
					return "ForcePwdChangePermissionDenied";
				a.h12 = p.get("new_hashed12pwd");
				a.normal = a.normal0 = p.get("new_normalhashedpwd");
				a.forcePwdChange = false;
				return "MESSAGEForceLocationAndPwdChangeSTART" + a.dataCenter + ";" + a.cluster
						+ "MESSAGEForceLocationAndPwdChangeEND";
			}
			case "device_change_pw": {
				Account a = state.find(p.get("IDemail"));
				if (a == null || !a.proves(p.get("h12oldpwd")))
					return html("Password", "PASSWORDCHANGEFAILED");
				a.h12 = p.get("h12newpwd");
				a.normal = p.get("nhnewpwd");
				a.forcePwdChange = false;
				return html("Password", "PASSWORDCHANGEDSUCCEEDED");
			}
			default:
				return task(p, upload);
			}
		}
	}

	/** A request with only "submitted" is a speed probe and gets the empty form. */
	String register(String page, Map<String, String> p) {
		String email = p.get("email");
		if (email == null)
			return html("Register", "");
		if (state.find(email) != null)
			return html("Register", "bicdroidaccoutnexist");
		boolean cell = page.equals("register_cellnumber");
		if (!cell && "yes".equals(p.get("ValidateEmail")) && !EmailValidator.checkEmailAddress(email))
			return html("Register", "emailerrorinvalid");
		if (p.get("h12pwd") == null || p.get("normalhashedpwd") == null)
			return html("Register", "registrationfailed");
		Account a = new Account();
		// The account id (EMAILID) is the user name: the app keeps the home centre under
		// preDeviceLogin's first field and looks it up by user name.
		a.username = a.email = p.get("username");
		a.loginEmail = email;
		a.name = p.get("name");
		a.language = p.get("language");
		a.h12 = p.get("h12pwd");
		a.normal = a.normal0 = p.get("normalhashedpwd");
		a.alphaLambda = ServerState.token(16);
		a.registered = today();
		// A cell number was proven by the code of checkcellnumber's text; an email gets a link.
		a.confirmed = cell;
		if (!cell) {
			a.confirmCode = ServerState.token(16);
			state.outbox.add(new String[] {email, server.baseUrl() + "/confirmregistration.php?code=" + a.confirmCode});
		}
		state.accounts.put(email, a);
		return html("Register", "registrationsucceeded");
	}

	String preDeviceLogin(Map<String, String> p) {
		Account a = state.find(p.get("curemail"));
		if (a == null)
			return html("Login", "ACCOUNTNOTEXIST");
		if (!a.normal.equals(p.get("normalhashedpwd")))
			return html("Login", "PWDError");
		if (!a.confirmed)
			return html("Login", "PWDError NOTCONFIRMYET");
		// The device's time stamp: when the account first logged in on it, "1970-01-01 00:00:00" on a new device.
		String device = p.get("oriMacHex");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		String stamp = format.format(new Date(a.devices.containsKey(device) ? a.devices.get(device) : 0));
		if (!a.devices.containsKey(device))
			a.devices.put(device, System.currentTimeMillis());
		String deviceInfo = stamp + ";" + a.devices.size();
		if (a.forcePwdChange)
			return "_pdlfpcstart_succeed_pdlfpcend__pdlmessagestart" + a.username + ";" + a.alphaLambda + ";" + deviceInfo
					+ "_pdlmessageend";
		return "_pdlretstart_" + a.email + ";" + a.normal0 + ";" + a.username + ";" + a.loginEmail + ";" + deviceInfo
				+ "_pdlretend_";
	}

	/** EnsureCredentialInThisCenter: the account's cluster in this (the only) data centre. */
	String ensureCredential(String[] cmd) {
		Account a = cmd.length > 2 ? state.find(cmd[1]) : null;
		if (a == null || !a.proves(cmd[2]))
			return "EnsureCredentialPermission1Denied";
		return "MESSAGEENCREDSTART" + a.email + ";" + a.cluster + "MESSAGEENCREDEND";
	}

	Object task(Map<String, String> p, byte[] upload) throws ParseTreeErrorException {
		String cmd = p.get("cmd");
		String[] tokens = cmd == null ? new String[] {""} : cmd.split("[;]", -1);
		String[] template = TEMPLATES.get(tokens[0]);
		if (template == null)
			return html("Error", "");
		String name = tokens[0];
		ParseTreeHash h = new ParseTreeHash(tokens, new Integer[] {0}, new ParseTreeTemplateKeyList(template[0], ";"));
		Object reply;
		try {
			Account a = state.find(h.get("EMAILID").get());
			check(a, h, template[0], cmd, p.get("ticket"));
			reply = run(name, a, h, upload);
		} catch (Denied e) {
			return name + e.getMessage();
		}
		if (reply instanceof byte[])
			return reply;
		ParseTreeObject result = reply instanceof String ? new ParseTreeObject((String) reply) : (ParseTreeObject) reply;
		return "MESSAGE" + name + "START" + String.join(";", result.toList(new ParseTreeTemplateKey(template[1], ";")))
				+ "MESSAGE" + name + "END";
	}

	/** A ticket is used once and must have signed the command; otherwise the login hash and beta2 must match. */
	void check(Account a, ParseTreeHash h, String template, String cmd, String ticket)
			throws ParseTreeErrorException, Denied {
		if (a == null)
			throw new Denied("Permission1Denied");
		if (template.contains(";ticketidonserver;")) {
			String[] issued = state.tickets.remove(h.get("ticketidonserver").get());
			if (issued == null || !issued[0].equals(a.email) || ticket == null
					|| !ticket.equals(SyncUtils.encryptRepeatedly(cmd, issued[2], (cmd.length() / 100) + 1)))
				throw new Denied("Permission4Denied");
			return;
		}
		if (!a.proves(h.get("loginhashed1pwd").get()))
			throw new Denied("Permission1Denied");
		if (template.contains(";beta2;") && (a.betaHash == null || !a.betaHash.equals(h.get("beta2").get())))
			throw new Denied("Permission0Denied");
	}

	/** A reply row from alternating keys and values (String, number or ParseTreeObject). */
	static ParseTreeHash row(Object... pairs) {
		String[] keys = new String[pairs.length / 2];
		ParseTreeObject[] items = new ParseTreeObject[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (String) pairs[2 * i];
			Object value = pairs[2 * i + 1];
			items[i] = value instanceof ParseTreeObject ? (ParseTreeObject) value : new ParseTreeObject(String.valueOf(value));
		}
		return new ParseTreeHash(keys, items);
	}

	/** The entries of an array field; none when the field is missing. */
	static ArrayList<ParseTreeHash> entries(ParseTreeHash h, String key) throws ParseTreeErrorException {
		ArrayList<ParseTreeHash> list = new ArrayList<ParseTreeHash>();
		ParseTreeObject array = h.get(key);
		for (int i = 0; array != null && i < array.ArraySize(); i++)
			list.add(array.get(i));
		return list;
	}

	static String s(ParseTreeHash h, String key) throws ParseTreeErrorException {
		return h.get(key).get();
	}

	static long number(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Vf memberVf(Account a, String name, String owner) {
		Vf vf = state.vf(name, state.id(owner));
		return vf != null && vf.members.containsKey(a.email) ? vf : null;
	}

	Object run(String name, Account a, ParseTreeHash h, byte[] upload) throws ParseTreeErrorException, Denied {
		ArrayList<ParseTreeHash> rows = new ArrayList<ParseTreeHash>();
		switch (name) {
		case "GetAllVFInfo":
		case "GetAllVFInfo_withMaxAutoID":
			for (Vf vf : state.vfs.values()) {
				if (!vf.members.containsKey(a.email))
					continue;
				ArrayList<ParseTreeHash> members = new ArrayList<ParseTreeHash>();
				for (Map.Entry<String, String> m : vf.members.entrySet()) {
					Account ma = state.find(m.getKey());
					members.add(row("LOGINEMAIL", ma == null ? m.getKey() : ma.loginEmail, "EMAILID", m.getKey(),
							"DATACENTERID", ma == null ? 0 : ma.dataCenter, "DATACLUSTERID", ma == null ? 0 : ma.cluster,
							"ACCEPTANCE", m.getValue()));
				}
				long max = 0;
				for (Content c : state.contents.values())
					if (c.vfKey.equals(ServerState.pair(vf.name, vf.owner)))
						max = Math.max(max, c.autoId);
				Account owner = state.find(vf.owner);
				rows.add(row("VFNAME", vf.name, "OWNER", vf.owner, "DATACENTERID", owner == null ? 0 : owner.dataCenter,
						"DATACLUSTERID", owner == null ? 0 : owner.cluster, "ISFORMAL", vf.isFormal, MEMBERS,
						new ParseTreeObject(members), "MAXTEXTAUTOID", max));
			}
			return new ParseTreeObject(rows);
		case "GetContactList":
			// 0 a contact, 1 invited by them, 2 invited by this user.
			for (Account o : state.accounts.values()) {
				String in = ServerState.pair(o.email, a.email), out = ServerState.pair(a.email, o.email);
				String type = o == a ? null : state.isContact(a.email, o.email) ? "0"
						: state.invitations.containsKey(in) ? "1" : state.invitations.containsKey(out) ? "2" : null;
				if (type != null)
					rows.add(row("LOGINEMAIL", o.loginEmail, "EMAILID", o.email, "DATACENTERID", o.dataCenter,
							"DATACLUSTERID", o.cluster, "PUBLICKEY", o.cipherKey == null ? "" : o.cipherKey, "USERTYPE", type,
							"INVITEMSG", type.equals("0") ? "" : state.invitations.get(type.equals("1") ? in : out)));
			}
			return new ParseTreeObject(rows);
		case "GetAccountInfo":
			// No payment or charge calls exist, so nothing has been paid or used.
			rows.add(row("currentserverdate", today(), "registrationdate", a.registered, "numfreemonth",
					ServerState.FREE_MONTHS, "numearnedmonth", state.earnedMonths(a), "paiddollars", 0, "vcruseddollars", 0));
			return new ParseTreeObject(rows);
		case "GetKeyStatusstring": {
			Vf vf = memberVf(a, s(h, "VFNAME"), s(h, "OWNER"));
			String keyString = vf == null ? null : vf.keyStrings.get(a.email);
			return keyString == null ? "0" : keyString;
		}
		case "PostKeyStatusstring": {
			String owner = state.id(s(h, "OWNER"));
			Vf vf = state.vf(s(h, "VFNAME"), owner);
			if (vf == null && owner.equals(a.email))
				vf = state.newVf(s(h, "VFNAME"), owner);
			if (vf == null || !vf.members.containsKey(a.email))
				return "failed";
			if (!vf.keyStrings.isEmpty())
				return "KeystringExists";
			vf.isFormal = s(h, "ISFORMAL");
			for (ParseTreeHash r : entries(h, "[RECIPIENT;DATACENTERID;DATACLUSTERID;epsilon|mu|;]")) {
				String who = state.id(s(r, "RECIPIENT"));
				vf.keyStrings.put(who, s(r, "epsilon|mu|"));
				if (!vf.members.containsKey(who))
					vf.members.put(who, "0");
			}
			return "PostKeystringSucceeded";
		}
		case "GetVstring": {
			Vf vf = memberVf(a, s(h, "VFNAME"), s(h, "OWNER"));
			return vf == null ? "" : vf.vstring;
		}
		case "GetPushTickets": {
			String device = s(h, "macaddress");
			for (Iterator<String[]> it = state.tickets.values().iterator(); it.hasNext();) {
				String[] t = it.next();
				if (t[0].equals(a.email) && t[1].equals(device))
					it.remove();
			}
			for (int i = 0; i < 10; i++) {
				String id = String.valueOf(state.nextId()), secret = ServerState.token(16);
				state.tickets.put(id, new String[] {a.email, device, secret});
				rows.add(row("ticketidonserver", id, "TICKET", secret));
			}
			return new ParseTreeObject(rows);
		}
		case "PostBetastring":
			if (a.betaHash != null && !a.betaHash.equals(sha256Hex(s(h, "oldbeta1") + s(h, "oldbeta2"))))
				throw new Denied("Permission0Denied");
			if (!s(h, "newbeta2hash").equals(sha256Hex(s(h, "newbeta1") + s(h, "newbeta2"))))
				return "failed";
			a.betaHash = s(h, "newbeta2hash");
			a.cipherKey = s(h, "newbeta2");
			return "MESSAGEUpdateBetaSUCCEED";
		case "PostBicdroidMessage":
			for (ParseTreeHash m : entries(h, "[BICCHNID;BICCHNMESSAGE;BICCHNTIMESTAMP;]")) {
				String id = String.valueOf(state.nextId());
				// Stamped with the server's time in milliseconds, as the app reads it back.
				state.channel.add(new String[] {id, a.email, s(m, "BICCHNMESSAGE"), String.valueOf(System.currentTimeMillis())});
				rows.add(row("BICCHNID", s(m, "BICCHNID"), "BICCHNAUTOID", id));
			}
			return new ParseTreeObject(rows);
		case "GetBicdroidMessage_Language":
			// Source sign 0 for the News (posted as "0", for everyone), 1 for the user's own Team posts.
			for (String[] m : state.channel)
				if (m[1].equals(a.email) || m[1].equals("0"))
					rows.add(row("BICCHNAUTOID", m[0], "BICCHNMESSAGE", m[2], "BICCHNSOURCESIGN", m[1].equals("0") ? 0 : 1,
							"BICCHNTIMESTAMP", m[3]));
			return new ParseTreeObject(rows);
		case "PostConfirmationToCL":
			for (ParseTreeHash r : entries(h, "[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;decision;]")) {
				Account o = state.find(s(r, "EMAILID"));
				String invitation = o == null ? null : ServerState.pair(o.email, a.email);
				if (invitation != null && state.invitations.remove(invitation) != null && s(r, "decision").equals("1")) {
					state.invitations.remove(ServerState.pair(a.email, o.email));
					state.contacts.add(invitation);
				}
			}
			return "succeeded";
		case "ValidateEmail":
			// 1 a user, 0 an address or cell number that can be invited, -1 neither.
			for (ParseTreeHash r : entries(h, "[LOGINEMAIL;]")) {
				String email = s(r, "LOGINEMAIL");
				rows.add(row("LOGINEMAIL", email, "status",
						state.find(email) != null ? 1 : EmailValidator.checkEmailAddress(email) || isCellAddress(email) ? 0 : -1));
			}
			return new ParseTreeObject(rows);
		case "PostInvitationToCL_language":
			// 1 invited, 0 not a user yet (a mail asks them to join), -1 this user.
			for (ParseTreeHash r : entries(h, "[LOGINEMAIL;INVITEMSG;MSGLANGUAGE;]")) {
				Account o = state.find(s(r, "LOGINEMAIL"));
				if (o == null)
					state.outbox.add(new String[] {s(r, "LOGINEMAIL"), s(r, "INVITEMSG") + " " + server.baseUrl()});
				else if (o != a && !state.isContact(a.email, o.email))
					state.invitations.put(ServerState.pair(a.email, o.email), s(r, "INVITEMSG"));
				rows.add(row("LOGINEMAIL", s(r, "LOGINEMAIL"), "EMAILID", o == null ? "" : o.email, "poststatus",
						o == null ? 0 : o == a ? -1 : 1));
			}
			return new ParseTreeObject(rows);
		case "GetFreeFileServerName":
			return server.fileHost();
		case "GetPushServerURL":
		case "GetPushServerURLwithpwd":
			return server.socketUrl();
		case "GetQContentForVF":
		case "GetQContentForVFwithpwd":
			for (ParseTreeHash r : entries(h, "[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;MAXTEXTAUTOID;]")) {
				Vf vf = memberVf(a, s(r, "VFNAME"), s(r, "OWNER"));
				if (vf == null)
					continue;
				ArrayList<ParseTreeHash> items = new ArrayList<ParseTreeHash>();
				for (Content c : state.contents.values())
					if (c.vfKey.equals(ServerState.pair(vf.name, vf.owner)) && c.autoId > number(s(r, "MAXTEXTAUTOID"))) {
						String[] reply = c.replies.isEmpty() ? new String[] {"0", ""} : c.replies.get(0);
						ArrayList<Object> item = new ArrayList<Object>(Arrays.<Object>asList("QCONTENTAUTOID", c.autoId,
								"QREPLYLOCALID", reply[0], "QREPLYSOURCE", reply[1]));
						for (String key : CONTENT_FIELDS) {
							item.add(key);
							item.add(c.fields.containsKey(key) ? c.fields.get(key) : key.equals("QDLDCINDEX") ? "0" : "");
						}
						items.add(row(item.toArray()));
					}
				rows.add(row("VFNAME", vf.name, "OWNER", vf.owner, ITEMS, new ParseTreeObject(items)));
			}
			return new ParseTreeObject(rows);
		case "GetViewRecordForQContent":
			for (ParseTreeHash r : entries(h, "[OWNER;DATACENTERID;DATACLUSTERID;[QLOCALID;QSOURCEMEMO;];]")) {
				ArrayList<ParseTreeHash> items = new ArrayList<ParseTreeHash>();
				for (ParseTreeHash q : entries(r, "[QLOCALID;QSOURCEMEMO;]")) {
					Content c = state.contents.get(s(q, "QLOCALID") + "|" + s(q, "QSOURCEMEMO"));
					ArrayList<ParseTreeHash> views = new ArrayList<ParseTreeHash>();
					if (c != null && state.vfs.get(c.vfKey).members.containsKey(a.email))
						for (Map.Entry<String, String> v : c.viewRecords.entrySet())
							views.add(row("RECIPIENT", v.getKey(), "QSERVERVIEWRECORD", v.getValue()));
					items.add(row("QLOCALID", s(q, "QLOCALID"), "QSOURCEMEMO", s(q, "QSOURCEMEMO"),
							"[RECIPIENT;QSERVERVIEWRECORD;]", new ParseTreeObject(views)));
				}
				rows.add(row("OWNER", s(r, "OWNER"), VIEWS, new ParseTreeObject(items)));
			}
			return new ParseTreeObject(rows);
		case "PostViewRecord":
			for (ParseTreeHash r : entries(h, "[OWNER;DATACENTERID;DATACLUSTERID;[QLOCALID;QSOURCEMEMO;QCONTENTVIEWRECORDBUFFERID;QVIEWRECORD;];]")) {
				ArrayList<ParseTreeHash> acks = new ArrayList<ParseTreeHash>();
				for (ParseTreeHash v : entries(r, "[QLOCALID;QSOURCEMEMO;QCONTENTVIEWRECORDBUFFERID;QVIEWRECORD;]")) {
					Content c = state.contents.get(s(v, "QLOCALID") + "|" + s(v, "QSOURCEMEMO"));
					if (c == null || !state.vfs.get(c.vfKey).members.containsKey(a.email))
						continue;
					c.viewRecords.put(a.email, s(v, "QVIEWRECORD"));
					acks.add(row("QCONTENTVIEWRECORDBUFFERID", s(v, "QCONTENTVIEWRECORDBUFFERID"), "serverackid", state.nextId()));
				}
				rows.add(row("OWNER", s(r, "OWNER"), ACKS, new ParseTreeObject(acks)));
			}
			return new ParseTreeObject(rows);
		case "AckReceiveOfReply":
			return "succeeded";
		case "Quploadfile":
			if (upload == null || memberVf(a, s(h, "VFNAME"), s(h, "OWNER")) == null)
				return "failed";
			state.files.put(fileKey(h), upload);
			return "succeeded";
		case "Quploadfilerecord": {
			Vf vf = memberVf(a, s(h, "VFNAME"), s(h, "OWNER"));
			if (vf == null)
				return "failed";
			String key = s(h, "QLOCALID") + "|" + s(h, "QSOURCEMEMO");
			Content c = state.contents.get(key);
			if (c == null) {
				c = new Content();
				c.autoId = state.nextId();
				c.vfKey = ServerState.pair(vf.name, vf.owner);
				state.contents.put(key, c);
			}
			for (String field : CONTENT_FIELDS)
				c.fields.put(field, s(h, field));
			if (number(s(h, "QREPLYLOCALID")) > 0 && c.replies.isEmpty())
				c.replies.add(new String[] {s(h, "QREPLYLOCALID"), s(h, "QREPLYSOURCE")});
			return "succeeded";
		}
		case "Qfiledownload": {
			byte[] file = memberVf(a, s(h, "VFNAME"), s(h, "OWNER")) == null ? null : state.files.get(fileKey(h));
			return file != null ? file : "NOSUCHFILEONSERVER".getBytes();
		}
		case "PostVCRRequest": {
			// Code recovery is a service of accounts within their free and earned months.
			Calendar end = Calendar.getInstance();
			end.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(a.registered, new ParsePosition(0)));
			end.add(Calendar.MONTH, ServerState.FREE_MONTHS + state.earnedMonths(a));
			if (end.before(Calendar.getInstance()))
				throw new Denied("Permission5Denied");
			Job job = new Job();
			job.id = state.nextId();
			job.email = a.email;
			job.mac = s(h, "macaddress");
			state.jobs.put(job.id, job);
			int order = 0;
			for (Job j : state.jobs.values())
				if (j.status.equals("job_waiting"))
					order++;
			// Reviews are made in office hours, 9 to 17 on weekdays.
			Calendar now = Calendar.getInstance();
			boolean office = now.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
					&& now.get(Calendar.HOUR_OF_DAY) >= 9 && now.get(Calendar.HOUR_OF_DAY) < 17;
			rows.add(row("VCRJOBID", job.id, "VCRQUEUEORDER", order, "VCROFFICEHOUR", office ? 1 : 0));
			return new ParseTreeObject(rows);
		}
		case "PostVideoForVCR": {
			Job job = state.jobs.get(number(s(h, "VCRJOBID")));
			if (job == null || !job.email.equals(a.email) || upload == null)
				return "failed";
			job.videos.put(s(h, "VCRPHOTOID") + "|" + s(h, "VCRPHOTOPOSE") + "|" + job.videos.size(), upload);
			return "succeeded";
		}
		case "CheckJobStatus": {
			Job job = state.jobs.get(number(s(h, "VCRJOBID")));
			return job == null || !job.email.equals(a.email) ? "job_not_exist" : job.status;
		}
		case "GetBeta0": {
			Job job = state.jobs.get(number(s(h, "VCRJOBID")));
			if (job == null || !job.email.equals(a.email) || !job.status.equals("job_permitted") || a.cipherKey == null)
				return "";
			// The cipher key, ElGamal-encrypted to the job's public key, as "c1|c2".
			String[] c = QSystemFunction.elGamalEncrypt(s(h, "VCRPUBLICKEY"), a.cipherKey, dh());
			return c[0] + "|" + c[1];
		}
		case "UserCancelJob": {
			Job job = state.jobs.get(number(s(h, "VCRJOBID")));
			if (job == null || !job.email.equals(a.email))
				return "failed";
			state.jobs.remove(job.id);
			return "succeeded";
		}
		case "UserGetOriVCRPhoto":
			return a.originalPhoto != null ? a.originalPhoto : "NOSUCHFILEONSERVER".getBytes();
		case "PostOriPhotoForVCR":
			if (upload == null)
				return "NOSUCHFILE";
			a.originalPhoto = upload;
			return "succeeded";
		default:
			return "";
		}
	}

	/** A cell number as the app writes it for an invitation: number@countrycode. */
	static boolean isCellAddress(String address) {
		return address.matches("[0-9]+@[0-9]+");
	}

	static String fileKey(ParseTreeHash h) throws ParseTreeErrorException {
		return s(h, "VFNAME") + "|" + s(h, "OWNER") + "|" + s(h, "CONTENTOWNER") + "|" + s(h, "QCONTENTNAME");
	}

	/** The group of the app's R.raw.newdh, which the server needs for GetBeta0. */
	static String dh() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("replacement.dh", "src/main/res/raw/newdh"))),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
