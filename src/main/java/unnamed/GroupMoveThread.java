package unnamed;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterGroup;

//a thread used for group moving
class GroupMoveThread extends Thread {
	final MoveToGroupClickListener mover;
	final Collection groups;
	final RosterGroup targetGroup;
	private String groupName;
	/**
	 * Read once here; this owner group name also names the fallback group used on failure.
	 */
	GroupMoveThread(MoveToGroupClickListener p_owner, Collection p_fromCol, RosterGroup p_targetGroup) {
		mover = p_owner;
		groups = p_fromCol;
		targetGroup = p_targetGroup;
		groupName = p_owner.contact.getOwner().getName();
	}
	
	public void run() {
		try {
			Iterator iterator = groups.iterator();
			

			while (iterator.hasNext()) {
				RosterGroup rosterGroup = (RosterGroup)iterator.next();
				// The entry is removed from every listed group before it is added to the target.
				rosterGroup.removeEntry(mover.contact.getRosterEntry());
			}
			targetGroup.addEntry(mover.contact.getRosterEntry());
		} catch (Exception e) {
			// On failure the contact leaves its current group and joins the group named groupName,
			// which is created if missing. Status is 7 during this and 0 afterwards.
			e.printStackTrace();
			mover.list.sendHandlerMessage(7);
			
			mover.contact.getOwner().removeEntry(mover.contact.getJid());
			
			if(Engine.getInstance().getContactList().findByName(groupName) == null){
				Engine.getInstance().getContactList().addGroup(new ContactGroup(groupName));
			}
			Engine.getInstance().getContactList().findByName(groupName).addEntry(mover.contact);
			mover.list.sendHandlerMessage(0);
		}
	}
	
}
