/*
 * Contact row built from a Smack roster entry, holding its jid, display name, profile strings and
 * latest presence. updatePresence tracks moves between online and offline and keeps the owning
 * group's online count and order in step. setOwner must therefore be called before any presence
 * update. A new item starts offline with an unavailable presence.
 */
package unnamed;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

public class ContactItem extends NamedItem {

    /**
     * 1 while the contact counts as online, 0 otherwise; within this class only updatePresence
     * changes it.
     */
    public int onlineState;
    private String jid;
    private String nickname;
    private String signature;
    private String group;
    private String photoUrl;
    private boolean selected2;
    private VCard vCard;
    private ContactGroup owner;
    private RosterEntry rosterEntry;
    private Presence presence;
    private RosterPacket.ItemType itemType;

    /**
     * The display name is the roster name when that is non-empty, otherwise the part of the user
     * address before the @, e.g. "user" for "user@host".
     */
    public ContactItem(RosterEntry rosterentry) {
        onlineState = 0;
        jid = "";
        nickname = "";
        signature = "";
        group = "";
        photoUrl = "";
        selected2 = false;
        vCard = new VCard();
        owner = null;
        rosterEntry = null;
        // Starting as unavailable means the first available presence counts as a move to online.
        presence = new Presence(org.jivesoftware.smack.packet.Presence.Type.unavailable);
        itemType = RosterPacket.ItemType.both;
        rosterEntry = rosterentry;
        if(rosterentry.getName() != null && !rosterentry.getName().equals("")) {
            setName(rosterentry.getName());
        } else {
            String s = StringUtils.parseName(rosterentry.getUser());
            setName(s);
        }
        setJid(rosterentry.getUser());
    }

    public ContactGroup getOwner() {
        return owner;
    }

    /**
     * Compares the new presence with the stored one. A move from not available to available,
     * subscribe or subscribed raises the group's online count by one and marks the entry
     * available. A move from available to not available lowers the count and marks the entry
     * unavailable. Any other pair only stores the presence. The group is re-sorted on every call.
     */
    public void updatePresence(ContactItem contactitem, Presence presence1) {
        if((presence1.isAvailable() && !presence.isAvailable()) || (presence1.getType().equals(Presence.Type.subscribe) && !presence.isAvailable()) || (presence1.getType().equals(Presence.Type.subscribed) && !presence.isAvailable())) {
            onlineState = 1;
            owner.setOnlineCount(1 + owner.getOnlineCount());
            owner.setEntryAvailable(contactitem);
        } else if(presence.isAvailable() && !presence1.isAvailable()) {
            onlineState = 0;
            // With 3 online this stores 2; with 0 the result is -1, and the count stays at 0.
            int i = owner.getOnlineCount() - 1;
            if(i > -1)
                owner.setOnlineCount(i);
            owner.setEntryUnavailable(contactitem);
        }
        presence = presence1;
        owner.sortEntries();
    }

    public void setOwner(ContactGroup contactgroup) {
        owner = contactgroup;
    }

    public void setJid(String s) {
        jid = s;
    }

    public void setItemType(RosterPacket.ItemType itemtype) {
        itemType = itemtype;
    }

    public void setSelected(boolean flag) {
        selected2 = flag;
    }

    public RosterEntry getRosterEntry() {
        return rosterEntry;
    }

    public void setNickname(String s) {
        nickname = s;
    }

    public Presence getPresence() {
        return presence;
    }

    public void setSignature(String s) {
        signature = s;
    }

    public String getPresenceText() {
        return presence.toString();
    }

    public void setPhotoUrl(String s) {
        photoUrl = s;
    }

    public String getJid() {
        return jid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Returns the text before the first @, e.g. "user" for "user@host". A jid without @ makes
     * indexOf return -1, so substring throws.
     */
    public String getUser() {
        return jid.substring(0, jid.indexOf("@"));
    }

    public boolean isSelected() {
        return selected2;
    }
}
