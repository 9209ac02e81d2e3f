package cn.melleza.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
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
	/** The messages this user received, in order. */
	public final List<Message> received = new CopyOnWriteArrayList<>();

	public Peer(String number) throws XMPPException {
		this.number = number;
		this.jid = number + "@chat.example";
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setDebuggerEnabled(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.login(number, password(number), "peer");
		connection.addPacketListener(p -> {
			received.add((Message) p);
			System.out.println("peer " + number + " got: " + ((Message) p).getBody());
		}, new PacketTypeFilter(Message.class));
	}

	/**
	 * Uploads a phone book holding the number to the phonebook service, which makes the two users
	 * contacts of each other; waits for its answer.
	 */
	public void befriend(String other) {
		IQ upload = new IQ() {
			public String getChildElementXML() {
				return "<contacts xmlns=\"sixdegrees:iq:phonebookupload\"><item action=\"add\" name=\"" + other
						+ "\"><phone>" + other + "</phone></item></contacts>";
			}
		};
		upload.setType(IQ.Type.SET);
		upload.setTo("upload.service.example");
		PacketCollector answer = connection.createPacketCollector(new PacketIDFilter(upload.getPacketID()));
		connection.sendPacket(upload);
		answer.nextResult(5000);
		answer.cancel();
	}

	/**
	 * Sends a file as the app does: through the upload plug-in, with a 100x75 preview of a .jpg, so
	 * that the recipient gets the file message.
	 */
	public void sendFile(String toJid, File file) throws java.io.IOException {
		HttpPost post = new HttpPost("http://upload.example:9090/plugins/webdav/upload");
		post.addHeader("Authorization", Base64.getEncoder().encodeToString((jid + ":" + number).getBytes()));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("userfile", new FileBody(file));
		entity.addPart("to", new StringBody(toJid));
		if (file.getName().endsWith(".jpg")) {
			ByteArrayOutputStream thumb = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()), 100, 75, true)
					.compress(Bitmap.CompressFormat.JPEG, 80, thumb);
			entity.addPart("thumb", new StringBody(Base64.getEncoder().encodeToString(thumb.toByteArray())));
		}
		post.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		System.out.println("peer " + number + " sent " + file.getName() + ": " + client.execute(post).getStatusLine());
		client.getConnectionManager().shutdown();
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
