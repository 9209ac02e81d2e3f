// Stand-in of the app's server for running and testing the app here (not the product's server):
// vcard-temp for Vysper. MemoryVcards keeps each account's vCard XML in memory; the module's
// handler gives a stored vCard back as XML (Vysper 0.7's own handler sends the stored XML as
// escaped text, which no client reads as a vCard).
package standin;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempModule;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempPersistenceManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

class VcardTemp extends VcardTempModule {

	@Override
	protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
		iqHandler = new Handler();
		dictionary.add(new NamespaceHandlerDictionary(NamespaceURIs.VCARD_TEMP, iqHandler));
	}

	/** The vCard XML of each account, by bare JID. */
	static class MemoryVcards implements VcardTempPersistenceManager {
		private final Map<Entity, String> cards = new ConcurrentHashMap<Entity, String>();

		public boolean isAvailable() {
			return true;
		}

		public String getVcard(Entity entity) {
			return cards.get(entity.getBareJID());
		}

		public boolean setVcard(Entity entity, String xml) {
			cards.put(entity.getBareJID(), xml);
			return true;
		}
	}

	static class Handler extends VcardTempIQHandler {

		/** As Vysper's, but a stored vCard goes out as an element. */
		@Override
		protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
			Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
			Entity requested = stanza.getTo() != null ? stanza.getTo().getBareJID() : from.getBareJID();
			String xml = persistenceManager.getVcard(requested);
			if (xml == null) {
				return super.handleGet(stanza, context, session);
			}
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element vcard = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
				return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
						.addPreparedElement(toElement(vcard)).build();
			} catch (Exception e) {
				throw new IllegalStateException("stored vCard unreadable", e);
			}
		}

		private static XMLElement toElement(Element element) {
			XMLElementBuilder builder = new XMLElementBuilder(element.getLocalName(), element.getNamespaceURI());
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				if (!"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI())) {
					builder.addAttribute(attribute.getLocalName(), attribute.getNodeValue());
				}
			}
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					builder.addPreparedElement(toElement((Element) child));
				} else if (child instanceof Text) {
					builder.addText(child.getNodeValue());
				}
			}
			return builder.build();
		}
	}
}
