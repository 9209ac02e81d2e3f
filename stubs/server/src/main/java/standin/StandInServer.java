// Stand-in of the app's server for running and testing the app here (not the product's server).
// One program, all state in memory: XMPP for chat.example on port 5222 (Apache Vysper: accounts,
// roster with pushes, presence, messages, offline messages; vcard-temp in VcardTemp), the
// phonebook service at upload.service.example (PhonebookService), and on HTTP port 9090 the
// upload plug-in (UploadPlugin) and the registration service that the Register screen asks.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

public class StandInServer {

	static final String DOMAIN = "chat.example";
	static final int XMPP_PORT = 5222;
	static final int HTTP_PORT = 9090;
	static final String KEYSTORE_PASSWORD = "stand-in";

	/** Password of each account, by number; the registration service hands it out. */
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final AccountManagement accounts;
	private final XMPPServer xmpp;

	/** The only argument is the JKS keystore that the build made (target/stand-in.jks). */
	public static void main(String[] args) throws Exception {
		// Vysper's TLS layer (MINA 2.0.2) now and then stalls a TLS 1.3 handshake for seconds.
		System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
		new StandInServer(args.length > 0 ? args[0] : "target/stand-in.jks");
	}

	StandInServer(String keystore) throws Exception {
		MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
		storage.add(new VcardTemp.MemoryVcards());
		storage.add(new MemoryOfflineStorageProvider());
		accounts = (AccountManagement) storage.retrieve(AccountManagement.class);

		xmpp = new XMPPServer(DOMAIN);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(XMPP_PORT);
		xmpp.addEndpoint(endpoint);
		xmpp.setStorageProviderRegistry(storage);
		xmpp.setTLSCertificateInfo(new File(keystore), KEYSTORE_PASSWORD);
		xmpp.start();
		// Vysper's codecs share one UTF-8 decoder and one encoder among all sessions, so two
		// sessions read or written at once garble each other (one is then closed as not
		// well-formed): each session's codec takes its turn.
		Field acceptor = TCPEndpoint.class.getDeclaredField("acceptor");
		acceptor.setAccessible(true);
		((SocketAcceptor) acceptor.get(endpoint)).getFilterChain().replace("xmppCodec",
				new ProtocolCodecFilter(new OneCodecAtATime()));
		// Vysper handles and relays stanzas on pools of 10 threads, so those of one session can
		// be taken out of order (a client's starttls before its stream start, which stalls the
		// login; messages swapped); one thread each keeps them in order.
		oneThread(QueuedStanzaProcessor.class, xmpp.getServerRuntimeContext().getStanzaProcessor());
		Field internalRelay = StanzaRelayBroker.class.getDeclaredField("internalRelay");
		internalRelay.setAccessible(true);
		oneThread(DeliveringInternalInboundStanzaRelay.class, internalRelay.get(xmpp.getServerRuntimeContext().getStanzaRelay()));
		xmpp.addModule(new VcardTemp());
		// Vysper's components serve subdomains of chat.example only, so the phonebook service is
		// a handler picked by the IQ's 'to' address instead.
		((DefaultServerRuntimeContext) xmpp.getServerRuntimeContext())
				.addDictionary(new DefaultHandlerDictionary(new PhonebookService(this)));

		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HTTP_PORT), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		UploadPlugin upload = new UploadPlugin(this);
		http.createContext(UploadPlugin.UPLOAD_PATH, upload);
		http.createContext(UploadPlugin.FILES_PATH, upload);
		http.createContext("/plugins/registration", this::registration);
		http.start();
		System.out.println("stand-in server: XMPP " + DOMAIN + " on " + XMPP_PORT + ", HTTP on " + HTTP_PORT);
	}

	/** Vysper's XMPP codecs, each encoding and decoding under one lock. */
	private static class OneCodecAtATime implements ProtocolCodecFactory {
		private static final Object LOCK = new Object();
		private final XMPPProtocolCodecFactory codecs = new XMPPProtocolCodecFactory();

		public ProtocolEncoder getEncoder(IoSession session) throws Exception {
			final ProtocolEncoder encoder = codecs.getEncoder(session);
			return new ProtocolEncoder() {
				public void encode(IoSession s, Object message, ProtocolEncoderOutput out) throws Exception {
					synchronized (LOCK) {
						encoder.encode(s, message, out);
					}
				}

				public void dispose(IoSession s) throws Exception {
					encoder.dispose(s);
				}
			};
		}

		public ProtocolDecoder getDecoder(IoSession session) throws Exception {
			final ProtocolDecoder decoder = codecs.getDecoder(session);
			return new ProtocolDecoder() {
				public void decode(IoSession s, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
					synchronized (LOCK) {
						decoder.decode(s, in, out);
					}
				}

				public void finishDecode(IoSession s, ProtocolDecoderOutput out) throws Exception {
					synchronized (LOCK) {
						decoder.finishDecode(s, out);
					}
				}

				public void dispose(IoSession s) throws Exception {
					decoder.dispose(s);
				}
			};
		}
	}

	private static void oneThread(Class<?> type, Object owner) throws ReflectiveOperationException {
		Field executor = type.getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(owner, Executors.newSingleThreadExecutor());
	}

	/**
	 * GET /plugins/registration?user=NUMBER: a new number gets an account NUMBER@chat.example with
	 * a generated password, a known one its password again; the answer is the bare password.
	 */
	private void registration(HttpExchange exchange) throws IOException {
		String user = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("user=")) {
					user = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
				}
			}
		}
		if (!"GET".equals(exchange.getRequestMethod())
				|| !"/plugins/registration".equals(exchange.getRequestURI().getPath())
				|| user == null || !user.matches("\\d+")) {
			reply(exchange, 400, "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			reply(exchange, 200, register(user).getBytes(StandardCharsets.UTF_8));
		} catch (AccountCreationException e) {
			reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	synchronized String register(String number) throws AccountCreationException {
		String password = passwords.get(number);
		if (password == null) {
			password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			accounts.addUser(new EntityImpl(number, DOMAIN, null), password);
			passwords.put(number, password);
		}
		return password;
	}

	synchronized boolean isAccount(String number) {
		return passwords.containsKey(number);
	}

	/** Hands a stanza to Vysper's routing, as if a client had sent it. */
	void deliver(Entity to, Stanza stanza) {
		try {
			xmpp.getServerRuntimeContext().getStanzaRelay().relay(to, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		} catch (DeliveryException e) {
			e.printStackTrace();
		}
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
