// Stand-in of the app's server for running and testing the app here (not the product's server):
// the phonebook service at upload.service.example. The app sends it an IQ set of
// <contacts xmlns="sixdegrees:iq:phonebookupload"><item action="add" name=".."><phone>..</phone>
// </item>..</contacts> (PhonebookUploadIQ). Every uploaded number that is an account becomes a
// contact of the uploader and the uploader one of it, subscription both, pushed to their online
// resources with each other's presence; the answer is a result from upload.service.example, or
// an error from there when the request holds no such contacts element.
package standin;

import java.util.List;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.LocalDeliveryUtils;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterStanzaUtils;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

class PhonebookService extends DefaultIQHandler {

	static final Entity ADDRESS = EntityImpl.parseUnchecked("upload.service.example");
	static final String NAMESPACE = "sixdegrees:iq:phonebookupload";

	private final StandInServer server;

	PhonebookService(StandInServer server) {
		this.server = server;
	}

	/** Takes every IQ addressed to the service, whatever it holds. */
	@Override
	public boolean verify(Stanza stanza) {
		return IQStanza.isOfType(stanza) && ADDRESS.equals(stanza.getTo());
	}

	@Override
	protected boolean verifyNamespace(Stanza stanza) {
		return true;
	}

	@Override
	protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
		XMLElement contacts = stanza.getFirstInnerElement();
		if (!"contacts".equals(contacts.getName()) || !NAMESPACE.equals(contacts.getNamespaceURI())) {
			return ServerErrorResponses.getStanzaError(StanzaErrorCondition.BAD_REQUEST, stanza,
					StanzaErrorType.MODIFY, "contacts element of " + NAMESPACE + " expected", null, null);
		}
		Entity uploader = session.getInitiatingEntity().getBareJID();
		try {
			for (XMLElement item : contacts.getInnerElementsNamed("item")) {
				for (XMLElement phone : item.getInnerElementsNamed("phone")) {
					XMLText text = phone.getFirstInnerText();
					String number = text == null ? "" : text.getText().trim();
					if (!number.equals(uploader.getNode()) && server.isAccount(number)) {
						Entity contact = new EntityImpl(number, StandInServer.DOMAIN, null);
						befriend(context, session, uploader, contact);
						befriend(context, session, contact, uploader);
						showPresence(context, contact, uploader);
						showPresence(context, uploader, contact);
					}
				}
			}
		} catch (RosterException e) {
			return ServerErrorResponses.getStanzaError(StanzaErrorCondition.INTERNAL_SERVER_ERROR, stanza,
					StanzaErrorType.WAIT, e.toString(), null, null);
		}
		return StanzaBuilder.createIQStanza(ADDRESS, stanza.getFrom(), IQStanzaType.RESULT, stanza.getID()).build();
	}

	/**
	 * Puts contact into owner's roster with subscription both and pushes the item to owner's
	 * resources that asked for the roster. The item is named by the number (the app later gives
	 * such contacts their phone-book names); an item already there keeps its name and groups.
	 */
	private void befriend(ServerRuntimeContext context, SessionContext session, Entity owner, Entity contact)
			throws RosterException {
		RosterManager rosters = (RosterManager) context.getStorageProvider(RosterManager.class);
		RosterItem old = rosters.getContact(owner, contact);
		RosterItem item = old == null
				? new RosterItem(contact, contact.getNode(), SubscriptionType.BOTH, AskSubscriptionType.NOT_SET)
				: new RosterItem(contact, old.getName(), SubscriptionType.BOTH, AskSubscriptionType.NOT_SET, old.getGroups());
		rosters.addContact(owner, item);
		ResourceRegistry registry = context.getResourceRegistry();
		if (registry.getBoundResources(owner, false).isEmpty()) {
			return; // no resources: Vysper's lookups fail on an account that never logged in
		}
		for (String resource : registry.getInterestedResources(owner)) {
			LocalDeliveryUtils.relayToResourceDirectly(registry, resource, RosterStanzaUtils.createRosterItemPushIQ(
					new EntityImpl(owner, resource), session.nextSequenceValue(), item));
		}
	}

	/** Sends the latest presence of each available resource of from to each available resource of to. */
	private void showPresence(ServerRuntimeContext context, Entity from, Entity to) {
		ResourceRegistry registry = context.getResourceRegistry();
		if (registry.getBoundResources(from, false).isEmpty() || registry.getBoundResources(to, false).isEmpty()) {
			return;
		}
		List<String> receivers = registry.getAvailableResources(to);
		for (String fromResource : registry.getAvailableResources(from)) {
			Entity fromFull = new EntityImpl(from, fromResource);
			PresenceStanza latest = context.getPresenceCache().get(fromFull);
			if (latest != null) {
				for (String toResource : receivers) {
					LocalDeliveryUtils.relayToResourceDirectly(registry, toResource,
							StanzaBuilder.createForwardStanza(latest, fromFull, new EntityImpl(to, toResource)));
				}
			}
		}
	}
}
