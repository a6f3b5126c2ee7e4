// Stand-in for the app's own server (its in-memory state): see ReplacementServer.
package ca.galdanex.stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the replacement server knows, in memory: accounts with their hashes and verification
 * status, the data centre, contacts and invitations, conversations (VFs) with their members, key
 * status strings and V strings, contents and their auto ids, view records, uploaded files, channel
 * messages, tickets, VCR jobs and the outbox of mails and text messages it "sent". Callers lock the
 * instance.
 */
public class ServerState {

	static final SecureRandom random = new SecureRandom();

	/** Months every new account gets before it must be paid for. */
	static final int FREE_MONTHS = 12;

	public static class Account {
		public String email, loginEmail, username, name, language;
		/** h12 = salted(normal0, hashed1): DeviceLogin's password and every call's loginhashed1pwd. */
		public String h12, normal, normal0;
		public boolean confirmed, forcePwdChange;
		public String alphaLambda, confirmCode, registered;
		public int dataCenter = 0, cluster = 0;
		public final Map<String, Long> devices = new LinkedHashMap<String, Long>();
		/** From PostBetastring: hash of the session and cipher keys, and the cipher key. */
		public String betaHash, cipherKey;
		public byte[] originalPhoto;

		public boolean proves(String hash) {
			return h12.equals(hash);
		}
	}

	public static class Vf {
		public String name, owner, isFormal = "0", vstring = token(16);
		/** Member EMAILID to acceptance. */
		public final Map<String, String> members = new LinkedHashMap<String, String>();
		/** Member EMAILID to its "epsilon|mu|" key status string. */
		public final Map<String, String> keyStrings = new HashMap<String, String>();
	}

	public static class Content {
		public String vfKey;
		public long autoId;
		public final Map<String, String> fields = new HashMap<String, String>();
		public final List<String[]> replies = new ArrayList<String[]>();
		/** Recipient EMAILID to its view record. */
		public final Map<String, String> viewRecords = new LinkedHashMap<String, String>();
	}

	public static class Job {
		public long id;
		public String email, mac, status = "job_waiting";
		public final Map<String, byte[]> videos = new HashMap<String, byte[]>();
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** "from\nto" to the invitation message; a pair in contacts is a confirmed contact. */
	public final Map<String, String> invitations = new HashMap<String, String>();
	public final List<String> contacts = new ArrayList<String>();
	public final Map<String, Vf> vfs = new LinkedHashMap<String, Vf>();
	public final Map<String, Content> contents = new LinkedHashMap<String, Content>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** {BICCHNAUTOID, author EMAILID or "0" for the News, Base64 message, time in ms}. */
	public final List<String[]> channel = new ArrayList<String[]>();
	/** ticketidonserver to {EMAILID, macaddress, TICKET}. */
	public final Map<String, String[]> tickets = new HashMap<String, String[]>();
	public final Map<Long, Job> jobs = new LinkedHashMap<Long, Job>();
	/** {to, text} of every mail and text message sent. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	long nextId = 1;

	public synchronized long nextId() {
		return nextId++;
	}

	static String token(int bytes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			s.append(String.format("%02x", random.nextInt(256)));
		return s.toString();
	}

	/** By EMAILID, login email or user name. */
	public synchronized Account find(String id) {
		if (id == null)
			return null;
		for (Account a : accounts.values())
			if (id.equalsIgnoreCase(a.email) || id.equalsIgnoreCase(a.loginEmail) || id.equals(a.username))
				return a;
		return null;
	}

	static String pair(String a, String b) {
		return a + "\n" + b;
	}

	/** Months earned by invitations that became contacts. */
	public synchronized int earnedMonths(Account a) {
		int earned = 0;
		for (String pair : contacts)
			if (pair.startsWith(a.email + "\n"))
				earned++;
		return earned;
	}

	public synchronized boolean isContact(String a, String b) {
		return contacts.contains(pair(a, b)) || contacts.contains(pair(b, a));
	}

	/** The EMAILID of the account that an id names, or the id itself. */
	public synchronized String id(String raw) {
		Account a = find(raw);
		return a == null ? raw : a.email;
	}

	public synchronized Vf newVf(String name, String owner) {
		Vf vf = new Vf();
		vf.name = name;
		vf.owner = owner;
		vf.members.put(owner, "1");
		vfs.put(pair(name, owner), vf);
		return vf;
	}

	public synchronized Vf vf(String name, String owner) {
		return vfs.get(pair(name, owner));
	}

	/** The last text sent to an address, or null. */
	public synchronized String lastMessageTo(String to) {
		for (int i = outbox.size() - 1; i >= 0; i--)
			if (outbox.get(i)[0].equalsIgnoreCase(to))
				return outbox.get(i)[1];
		return null;
	}

	/** The review step of code recovery: permits or rejects a waiting job. */
	public synchronized Job review(long jobId, boolean permit) {
		Job job = jobs.get(jobId);
		if (job == null || !job.status.equals("job_waiting"))
			return null;
		job.status = permit ? "job_permitted" : "job_rejected";
		return job;
	}
}
