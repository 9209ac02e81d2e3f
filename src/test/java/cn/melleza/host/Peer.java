package cn.melleza.host;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Another user of the server, on another phone: an account registered at the stand-in and logged
 * in with a plain Smack client.
 */
public class Peer {

	private static final AtomicInteger COUNT = new AtomicInteger();

	public final String number;
	public final String jid;
	public final XMPPConnection connection;

	public Peer(String number) throws XMPPException {
		this.number = number;
		this.jid = number + "@chat.example";
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setDebuggerEnabled(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.login(number, password(number), "peer");
	}

	/** A number no account has yet, different in each run. */
	public static String newNumber() {
		long n = (System.currentTimeMillis() / 10 * 100 + COUNT.incrementAndGet() % 100) % 100000000L;
		return String.format("139%08d", n);
	}

	/** The number's password from the registration service, which makes the account if needed. */
	public static String password(String number) {
		try (InputStream in = new URL("http://upload.example:9090/plugins/registration?user=" + number)
				.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("registration service: " + e);
		}
	}

	public void send(String toJid, String body) {
		Message message = new Message(toJid, Message.Type.chat);
		message.setBody(body);
		connection.sendPacket(message);
	}

	public void close() {
		connection.disconnect();
	}
}
