// Stand-in of the app's server for running and testing the app here (not the product's server):
// the upload plug-in. POST /plugins/webdav/upload as UploadTask sends it: header Authorization =
// Base64 of "NAME@chat.example:NAME" (BaseTransferTask, no "Basic " prefix), multipart fields
// userfile (the file), to (recipient JID) and thumb (optional base64 preview). The file is kept
// in memory and the recipient gets a message from the uploader carrying
// <x xmlns="daton:event:file_message"> with filename, size, url, datevalue, date and thumb, as
// FileMessageExtension reads it; GET of the url gives the file back (FileDownloadTask).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityFormatException;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

class UploadPlugin implements HttpHandler {

	static final String UPLOAD_PATH = "/plugins/webdav/upload";
	static final String FILES_PATH = "/plugins/webdav/files/";
	static final String URL_BASE = "http://upload.example:" + StandInServer.HTTP_PORT;
	static final String NAMESPACE = "daton:event:file_message";

	private final StandInServer server;
	/** Uploaded files by id; the id is also the message's datevalue. */
	private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
	private final AtomicLong lastId = new AtomicLong();

	record StoredFile(String name, byte[] bytes) {
	}

	/** A multipart field: filename is null for a plain field. */
	record Part(String filename, byte[] bytes) {
		String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	UploadPlugin(StandInServer server) {
		this.server = server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (path.equals(UPLOAD_PATH) && method.equals("POST")) {
			upload(exchange);
		} else if (path.startsWith(FILES_PATH) && method.equals("GET")) {
			download(exchange);
		} else {
			StandInServer.reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String uploader = authorizedUser(exchange.getRequestHeaders().getFirst("Authorization"));
		if (uploader == null) {
			StandInServer.reply(exchange, 401, "bad authorization".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, Part> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		Part file = parts.get("userfile");
		Part to = parts.get("to");
		if (file == null || file.filename() == null || to == null) {
			StandInServer.reply(exchange, 400, "userfile and to expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Entity recipient;
		try {
			recipient = EntityImpl.parse(to.text().trim()).getBareJID();
		} catch (EntityFormatException e) {
			StandInServer.reply(exchange, 400, "bad recipient".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!StandInServer.DOMAIN.equals(recipient.getDomain()) || !server.isAccount(recipient.getNode())) {
			StandInServer.reply(exchange, 404, "no such recipient".getBytes(StandardCharsets.UTF_8));
			return;
		}

		long id = lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
		String name = file.filename();
		files.put(Long.toString(id), new StoredFile(name, file.bytes()));
		String url = URL_BASE + FILES_PATH + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");

		Entity from = new EntityImpl(uploader, StandInServer.DOMAIN, null);
		StanzaBuilder message = StanzaBuilder.createMessageStanza(from, recipient, MessageStanzaType.CHAT, null, name);
		message.startInnerElement("x", NAMESPACE);
		addField(message, "filename", name);
		addField(message, "size", Integer.toString(file.bytes().length));
		addField(message, "url", url);
		addField(message, "datevalue", Long.toString(id));
		addField(message, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(id)));
		Part thumb = parts.get("thumb");
		if (thumb != null) {
			addField(message, "thumb", thumb.text());
		}
		message.endInnerElement();
		// As a MessageStanza, which the offline store keeps for a recipient who is not online.
		server.deliver(recipient, new MessageStanza(message.build()));

		StandInServer.reply(exchange, 200, url.getBytes(StandardCharsets.UTF_8));
	}

	private static void addField(StanzaBuilder message, String name, String value) {
		message.startInnerElement(name, NAMESPACE).addText(value).endInnerElement();
	}

	/** GET /plugins/webdav/files/ID/NAME gives the bytes of upload ID. */
	private void download(HttpExchange exchange) throws IOException {
		String rest = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
		int slash = rest.indexOf('/');
		StoredFile file = files.get(slash < 0 ? rest : rest.substring(0, slash));
		if (file == null) {
			StandInServer.reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		StandInServer.reply(exchange, 200, file.bytes());
	}

	/** The account NAME when the header is Base64 of "NAME@chat.example:NAME" and NAME is registered, else null. */
	private String authorizedUser(String header) {
		if (header == null) {
			return null;
		}
		String decoded;
		try {
			decoded = new String(Base64.getMimeDecoder().decode(header.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = decoded.lastIndexOf(':');
		if (colon < 0) {
			return null;
		}
		String name = decoded.substring(colon + 1);
		return decoded.substring(0, colon).equals(name + "@" + StandInServer.DOMAIN) && server.isAccount(name) ? name : null;
	}

	/** Fields of a multipart/form-data body by name; empty when the body is not one. */
	static Map<String, Part> parseMultipart(String contentType, byte[] body) {
		Map<String, Part> parts = new HashMap<String, Part>();
		String boundary = param(contentType, "boundary");
		if (boundary == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			return parts;
		}
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter has no CRLF before it when the body starts with it.
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		int afterDelimiter = at + delimiter.length - 2;
		while (at >= 0 && afterDelimiter + 2 <= body.length && body[afterDelimiter] != '-') {
			int headersStart = afterDelimiter + 2;
			int contentStart = indexOf(body, headersEnd, headersStart);
			if (contentStart < 0) {
				break;
			}
			int next = indexOf(body, delimiter, contentStart + headersEnd.length);
			if (next < 0) {
				break;
			}
			String disposition = null;
			for (String line : new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					disposition = line;
				}
			}
			String name = param(disposition, "name");
			if (name != null) {
				parts.put(name, new Part(param(disposition, "filename"),
						Arrays.copyOfRange(body, contentStart + headersEnd.length, next)));
			}
			at = next;
			afterDelimiter = next + delimiter.length;
		}
		return parts;
	}

	/** The value of KEY=VALUE or KEY="VALUE" among the ;-separated parameters of a header value. */
	private static String param(String header, String key) {
		if (header == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?:^|;)\\s*" + key + "=(\"([^\"]*)\"|[^;\\s]*)", Pattern.CASE_INSENSITIVE).matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
