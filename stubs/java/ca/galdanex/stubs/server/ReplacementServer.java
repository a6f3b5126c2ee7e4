// Stand-in for the app's own server, which can't be had here: a small working replacement on 127.0.0.1.
package ca.galdanex.stubs.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The app's server, in memory: HTTPS on the port for every page and task (the three URL lists of
 * the directory all point here), plain HTTP on port + 1 for the file server link, and the TLS
 * WebSocket on port + 2. Point the app at it with -Dgaldanex.firstUrl and -Dgaldanex.authUrl set
 * to baseUrl(), and trust its certificate with -Djavax.net.ssl.trustStore (start() sets the trust
 * store to the key store when the run has none). Settings: replacement.port, replacement.keystore
 * (made by the build at target/replacement-server.p12), replacement.keystorePassword,
 * replacement.dh (the app's R.raw.newdh).
 */
public class ReplacementServer {

	public static final int DEFAULT_PORT = 38443;

	final int port;
	final ServerState state = new ServerState();
	HttpsServer https;
	HttpServer http;
	SocketHandlers sockets;
	ExecutorService workers;

	public ReplacementServer() {
		this(Integer.getInteger("replacement.port", DEFAULT_PORT));
	}

	public ReplacementServer(int port) {
		this.port = port;
	}

	public ServerState state() {
		return state;
	}

	public String baseUrl() {
		return "https://127.0.0.1:" + port;
	}

	String fileHost() {
		return "127.0.0.1:" + (port + 1);
	}

	String socketUrl() {
		return "wss://127.0.0.1:" + (port + 2);
	}

	public synchronized void start() throws IOException, GeneralSecurityException {
		String store = System.getProperty("replacement.keystore", "target/replacement-server.p12");
		String password = System.getProperty("replacement.keystorePassword", "changeit");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", store);
			System.setProperty("javax.net.ssl.trustStorePassword", password);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpHandlers handlers = new HttpHandlers(this);
		workers = Executors.newCachedThreadPool();
		https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		http = HttpServer.create(new InetSocketAddress(loopback, port + 1), 0);
		for (HttpServer server : new HttpServer[] {https, http}) {
			server.createContext("/", handlers);
			server.setExecutor(workers);
			server.start();
		}
		sockets = new SocketHandlers(this, new InetSocketAddress(loopback, port + 2));
		sockets.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls) {
			// The TLS channel of Java-WebSocket 1.3.4 never finishes a TLS 1.3 handshake.
			@Override
			public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
				SSLEngine engine = sslcontext.createSSLEngine();
				engine.setEnabledProtocols(new String[] {"TLSv1.2"});
				engine.setUseClientMode(false);
				return new SSLSocketChannel2(channel, engine, exec, key);
			}
		});
		sockets.start();
	}

	public synchronized void stop() {
		https.stop(0);
		http.stop(0);
		try {
			sockets.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		workers.shutdownNow();
	}

	/** Sends a message to every open socket of the account (its sync and push sockets). */
	public void send(String email, String message) {
		sockets.send(java.util.Collections.singleton(email), message, null);
	}

	/** The review step of code recovery; the user's sockets then get the outcome. */
	public boolean review(long jobId, boolean permit) {
		ServerState.Job job = state.review(jobId, permit);
		if (job != null)
			sockets.jobStatus(job, permit ? "4" : "-1");
		return job != null;
	}

	/**
	 * Runs the server until "quit". Commands: "review JOBID permit|reject", "jobs", "outbox" (the
	 * confirmation links and texts it sent).
	 */
	public static void main(String[] args) throws Exception {
		ReplacementServer server = args.length > 0 ? new ReplacementServer(Integer.parseInt(args[0])) : new ReplacementServer();
		server.start();
		System.out.println("Replacement server at " + server.baseUrl() + "; run the app with -Dgaldanex.firstUrl="
				+ server.baseUrl() + " -Dgaldanex.authUrl=" + server.baseUrl() + " -Djavax.net.ssl.trustStore="
				+ System.getProperty("javax.net.ssl.trustStore"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] words = line.trim().split("\\s+");
			synchronized (server.state) {
				if (words[0].equals("review") && words.length == 3)
					System.out.println(server.review(Long.parseLong(words[1]), words[2].equals("permit")) ? "reviewed"
							: "no waiting job " + words[1]);
				else if (words[0].equals("jobs"))
					for (ServerState.Job job : server.state.jobs.values())
						System.out.println(job.id + " " + job.email + " " + job.status);
				else if (words[0].equals("outbox"))
					for (String[] sent : server.state.outbox)
						System.out.println(sent[0] + ": " + sent[1]);
			}
		}
		// Without a console it runs until killed.
		if (line == null)
			Thread.currentThread().join();
		server.stop();
	}
}
