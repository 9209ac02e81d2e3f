/*
 * Holds one named group of contact items, with a total counter and an online counter kept beside
 * the list. Items come in through addEntry or addRosterEntry, leave through removeEntry, and are
 * looked up by position or by comparing a roster user id with each item's jid. The counters are
 * changed step by step by those methods, never recomputed from the list, so they only match the
 * list when callers use these methods. sortEntries rebuilds the list with selected items first,
 * and two groups are equal when their names are equal.
 */
package unnamed;

import java.util.ArrayList;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;

public class ContactGroup {
    /**
     * Raised on every add, even when the item was already in the list, and lowered on remove only
     * while it is at least 1.
     */
    private int totalCount = 0;
    /**
     * Raised on add only for available presence, but lowered on remove for available or away
     * presence.
     */
    private int onlineCount = 0;
    public String name;
    private boolean active = false;
    public ArrayList entries = new ArrayList();

    public ContactGroup(String name) {
        this.setName(name);
    }

    public ContactGroup(RosterGroup group) {
        this.setName(group.getName());
    }
    
    public int getEntryCount() {
        return this.entries.size();
    }
    
    /**
     * Any position outside the list, including every position on an empty list, gives null instead
     * of an exception.
     */
    public ContactItem getEntry(final int n) {
        if (n < 0 || n >= this.entries.size()) {
            return null;
        }
        return (ContactItem) this.entries.get(n);
    }
    
    /**
     * Linear scan that resets the candidate to null after each miss, so a scan with no match
     * returns null; null entries are skipped.
     */
    public ContactItem findEntry(final RosterEntry rosterEntry) {
        final String s = rosterEntry.getUser();
        ContactItem contactItem = null;
        int n = 0;
        while (n < this.entries.size()) {
            contactItem = (ContactItem)this.entries.get(n);
            if (contactItem != null && contactItem.getJid().equals(s)) {
                break;
            }
            ++n;
            contactItem = null;
        }
        return contactItem;
    }
    
    public void addEntry(final ContactItem contactItem) {
        // An item already in the list only has its owner reset and is not added twice, yet the
        // total below still goes up by one.
        if (this.entries.contains(contactItem)) {
            contactItem.setOwner(this);
        }
        else {
            contactItem.setOwner(this);
            this.entries.add(contactItem);
        }
        this.setTotalCount(this.totalCount + 1);
        if (contactItem.getPresence().isAvailable()) {
            this.setOnlineCount(this.onlineCount + 1);
        }
    }
    
    /**
     * Removes only the first entry with that jid; an unknown jid leaves the list and both counters
     * unchanged.
     */
    public void removeEntry(final String s) {
        int n = 0;
        while (n < this.entries.size()) {
            final ContactItem contactItem = (ContactItem)this.entries.get(n);
            if (contactItem == null || !contactItem.getJid().equals(s)) {
                ++n;
            }
            else {
                // The online count drops for available or away presence and is kept from going
                // below zero.
                if ((contactItem.getPresence().isAvailable() || contactItem.getPresence().isAway()) && this.onlineCount >= 1) {
                    this.setOnlineCount(this.onlineCount - 1);
                }
                this.entries.remove(n);
                if (this.totalCount >= 1) {
                    this.setTotalCount(this.totalCount - 1);
                }
                break;
            }
        }
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setOnlineCount(final int onlineCount) {
        this.onlineCount = onlineCount;
    }
    
    /**
     * indexOf relies on the item's equals; a match is marked selected and re-sorted into the front
     * block, and an item not in the list is ignored.
     */
    public void setEntryAvailable(final ContactItem contactItem) {
        if (contactItem != null) {
            final int index = this.entries.indexOf(contactItem);
            if (index != -1) {
                ((ContactItem)this.entries.get(index)).setSelected(true);
                this.sortEntries();
            }
        }
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    /**
     * With no entry for this roster user a new item is created, appended and registered in
     * ContactListManager.contactMap under the user id; either way the total rises by one and the
     * item type is refreshed from the roster entry.
     */
    public void addRosterEntry(final RosterEntry rosterEntry) {
        ContactItem contactItem = this.findEntry(rosterEntry);
        if (contactItem != null) {
            contactItem.setOwner(this);
        }
        else {
            contactItem = new ContactItem(rosterEntry);
            this.entries.add(contactItem);
            ContactListManager.contactMap.put(rosterEntry.getUser(), contactItem);
            contactItem.setOwner(this);
        }
        this.setTotalCount(this.totalCount + 1);
        contactItem.setItemType(rosterEntry.getType());
    }
    
    public int getOnlineCount() {
        return this.onlineCount;
    }
    
    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
    
    public void setEntryUnavailable(final ContactItem contactItem) {
        if (contactItem != null) {
            final int index = this.entries.indexOf(contactItem);
            if (index != -1) {
                ((ContactItem)this.entries.get(index)).setSelected(false);
                this.sortEntries();
            }
        }
    }
    
    public int getTotalCount() {
        return this.totalCount;
    }
    
    /**
     * Stable two-pass split: entries a, B, c, D with B and D selected become B, D, a, c, each
     * block in its old order. The field then points at a new list object, so anyone holding the
     * old list no longer sees later changes.
     */
    public void sortEntries() {
        final ArrayList list = new ArrayList();
        for (ContactItem contactItem : (ArrayList<ContactItem>)this.entries) {
            if (contactItem.isSelected()) {
                list.add(contactItem);
            }
        }
        for (ContactItem contactItem : (ArrayList<ContactItem>)this.entries) {
            if (!contactItem.isSelected()) {
                list.add(contactItem);
            }
        }
        this.entries = (ArrayList)list.clone();
    }
    
    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof ContactGroup) {
            final ContactGroup contactGroup = (ContactGroup)object;
            // A null name on this group throws here instead of returning false.
            equals = this.name.equals(contactGroup.getName());
        }
        return equals;
    }
}
