// Stand-in for the app's own server (its sync, VCR and push WebSocket): see ReplacementServer.
package ca.galdanex.stubs.server;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.stubs.server.ServerState.Account;
import ca.galdanex.stubs.server.ServerState.Content;
import ca.galdanex.stubs.server.ServerState.Job;
import ca.galdanex.stubs.server.ServerState.Vf;
import ca.galdanex.sync.WebSocketManager;

/**
 * The socket the app opens with WebSocketManager (sync: a ticket, VCR: the login hash) and
 * PushService (the login hash, device id + "ForNotification"). Messages are ';' fields in the
 * templates of WebSocketManager, header first: the ping is echoed; a share (1) gets its
 * QCONTENTAUTOID and is stored, and a new one goes to its RECIPIENT list and back to the sender;
 * a view record (2) is stored; 0, 3, 4 and 9 go to their RECIPIENT list.
 */
class SocketHandlers extends WebSocketServer {

	final ServerState state;
	/** Each open socket with its user's EMAILID. */
	final Map<WebSocket, String> users = new ConcurrentHashMap<WebSocket, String>();

	SocketHandlers(ReplacementServer server, InetSocketAddress address) {
		super(address, Collections.<Draft>singletonList(new Draft_17()));
		this.state = server.state;
		if (WebSocketManager.jobStatusTemplate == null)
			WebSocketManager.initTemplates();
	}

	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
			throws InvalidDataException {
		String password = request.getFieldValue("password"), ticket = request.getFieldValue("ticket");
		synchronized (state) {
			Account a = state.find(request.getFieldValue("username"));
			boolean valid = a != null && a.proves(password);
			// A sync socket signs in with the secret of an unused ticket, which it uses up.
			for (Map.Entry<String, String[]> t : state.tickets.entrySet())
				if (!valid && a != null && t.getValue()[0].equals(a.email) && t.getValue()[2].equals(ticket)) {
					state.tickets.remove(t.getKey());
					valid = true;
					break;
				}
			if (!valid)
				throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Permission1Denied");
			users.put(conn, a.email);
		}
		return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		users.remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn != null)
			users.remove(conn);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		String sender = users.get(conn);
		if (sender == null)
			return;
		if (message.equals(WebSocketManager.pingMessage)) {
			conn.send(message);
			return;
		}
		String[] fields = message.split("[;]", -1);
		String header = fields[0];
		ParseTreeTemplateKeyList template = header.equals("1") ? WebSocketManager.contentTemplate
				: header.equals("2") ? WebSocketManager.viewRecordTemplate : header.equals("0") ? WebSocketManager.recipientTemplate
				: header.equals("3") ? WebSocketManager.fileTemplate : header.equals("4") ? WebSocketManager.downloadTemplate
				: header.equals("9") ? WebSocketManager.jobStatusTemplate : null;
		if (template == null)
			return;
		try {
			ParseTreeHash h = new ParseTreeHash(fields, new Integer[] {0}, template);
			Set<String> to = new HashSet<String>();
			ParseTreeObject list = h.get(template.getTemplateArrayKeyAt(0).getKey());
			for (int i = 0; i < list.ArraySize(); i++)
				to.add(state.id(list.get(i).get("RECIPIENT").get()));
			WebSocket except = conn;
			synchronized (state) {
				if (header.equals("1")) {
					Boolean fresh = share(sender, h, to);
					if (fresh == null)
						return;
					message = Syntax.serializeArrayList(h.toList(template), ";");
					// A known share is only confirmed to the socket that sent it again.
					if (fresh) {
						to.add(sender);
						except = null;
					} else {
						conn.send(message);
						return;
					}
				} else if (header.equals("2")) {
					Content c = state.contents.get(h.get("QLOCALID").get() + "|" + h.get("QSOURCEMEMO").get());
					if (c != null && state.vfs.get(c.vfKey).members.containsKey(sender))
						c.viewRecords.put(state.id(h.get("RECIPIENT").get()), h.get("QVIEWRECORD").get());
				}
			}
			send(to, message, except);
		} catch (ParseTreeErrorException e) {
		}
	}

	/**
	 * Stores a share in its VF, which the owner's first share makes, and sets its auto id. Returns
	 * whether it is new, or null when the sender may not share there. A type 2 share from a member
	 * accepts the VF.
	 */
	Boolean share(String sender, ParseTreeHash h, Set<String> recipients) throws ParseTreeErrorException {
		String owner = state.id(h.get("OWNER").get());
		Vf vf = state.vf(h.get("VFNAME").get(), owner);
		if (vf == null && owner.equals(sender))
			vf = state.newVf(h.get("VFNAME").get(), owner);
		if (vf == null || !vf.members.containsKey(sender))
			return null;
		for (String r : recipients)
			if (!vf.members.containsKey(r))
				vf.members.put(r, "0");
		if (h.get("QCONTENTTYPE").get().equals("2"))
			vf.members.put(sender, "1");
		String key = h.get("QLOCALID").get() + "|" + h.get("QSOURCEMEMO").get();
		Content c = state.contents.get(key);
		boolean fresh = c == null;
		if (fresh) {
			c = new Content();
			c.autoId = state.nextId();
			c.vfKey = ServerState.pair(vf.name, vf.owner);
			for (String field : HttpHandlers.CONTENT_FIELDS)
				if (h.get(field) != null)
					c.fields.put(field, h.get(field).get());
			ParseTreeObject replies = h.get(WebSocketManager.contentTemplate.getTemplateArrayKeyAt(1).getKey());
			for (int i = 0; i < replies.ArraySize(); i++)
				c.replies.add(new String[] {replies.get(i).get("QREPLYLOCALID").get(), replies.get(i).get("QREPLYSOURCE").get()});
			state.contents.put(key, c);
		}
		h.get("QCONTENTAUTOID").set(String.valueOf(c.autoId));
		return fresh;
	}

	void send(Set<String> to, String message, WebSocket except) {
		for (Map.Entry<WebSocket, String> e : users.entrySet())
			if (e.getKey() != except && to.contains(e.getValue()) && e.getKey().isOpen())
				e.getKey().send(message);
	}

	/** Tells the job's user the outcome of its review, as message 9 with VCRSTATUS 4 (permitted) or -1. */
	void jobStatus(Job job, String status) {
		try {
			ParseTreeHash h = new ParseTreeHash(WebSocketManager.jobStatusTemplate);
			h.get("header").set("9");
			h.get(WebSocketManager.jobStatusTemplate.getTemplateArrayKeyAt(0).getKey())
					.append(new ParseTreeHash("RECIPIENT", new ParseTreeObject(job.email)));
			h.get("macaddress").set(job.mac);
			h.get("VCRJOBID").set(String.valueOf(job.id));
			h.get("VCRSTATUS").set(status);
			send(Collections.singleton(job.email), Syntax.serializeArrayList(h.toList(WebSocketManager.jobStatusTemplate), ";"),
					null);
		} catch (ParseTreeErrorException e) {
		}
	}
}
