/*
 * Moves one contact to a roster group on a background thread: its roster entry is removed from
 * each given group, then added to the target group. If any step throws, the local contact list is
 * reconciled instead: message 7 is sent, the contact is taken out of its owner and added back to
 * the group it was in when the thread was built, a group left empty is removed, and message 0 is
 * sent.
 */
package unnamed;

import java.util.Collection;

import org.jivesoftware.smack.RosterGroup;

class GroupAddThread extends Thread {
    final CreateGroupClickListener parent;
    final Collection groups;
    final RosterGroup group;
    
    private String groupName;
    
    GroupAddThread(final CreateGroupClickListener listener, final Collection groups, final RosterGroup group) {
        super();

        this.parent = listener;

        this.groups = groups;
        this.group = group;
        
        // Saved at construction so the recovery path can put the contact back into the group it
        // came from.
        this.groupName = this.parent.contact.getOwner().getName();
        
    }

    public void run() {
        try {

            for (final RosterGroup rosterGroup : (Collection<RosterGroup>) this.groups) {
                rosterGroup.removeEntry(this.parent.contact.getRosterEntry());
            }

            this.group.addEntry(this.parent.contact.getRosterEntry());

        }
        catch (Exception ex) {
            ex.printStackTrace();
            
            this.parent.list.sendHandlerMessage(7);
            
            this.parent.contact.getOwner().removeEntry(this.parent.contact.getJid());
            
            String tmpOwnerName = this.parent.contact.getOwner().getName();
            if(Engine.getInstance().getContactList().findByName(groupName) == null) {
                Engine.getInstance().getContactList().addGroup(new ContactGroup(groupName));
            }

            Engine.getInstance().getContactList().findByName(groupName).addEntry(this.parent.contact);
            // The group is removed only when its total count is exactly zero; a name findByName
            // cannot resolve would throw here.
            if(Engine.getInstance().getContactList().findByName(tmpOwnerName).getTotalCount() == 0) {
                    Engine.getInstance().getContactList().removeGroup(Engine.getInstance().getContactList().findByName(tmpOwnerName));
            }
            

            this.parent.list.sendHandlerMessage(0);
        }
    }
}
