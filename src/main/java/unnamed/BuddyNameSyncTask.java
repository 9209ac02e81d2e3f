/*
 * Renames roster contacts from a phone-number-to-name lookup and then signals the buddy list. A
 * first pass over the shared contact map collects the users whose JID local part equals the user
 * name. buddyList.filterContacts turns that list into name records. A second pass copies each
 * matching record's "name" onto both the roster entry and the contact item. Whether the work
 * finishes or throws, sendHandlerMessage(0) is sent so the list can refresh.
 */
package unnamed;

import cn.melleza.view.BuddyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BuddyNameSyncTask implements Runnable {
	final BuddyList buddyList;

	public BuddyNameSyncTask(BuddyList buddyList) { this.buddyList = buddyList; }

	@SuppressWarnings("unchecked")
	public void run() {
		try {
			Set<String> allContacts = ContactListManager.contactMap.keySet();
			Iterator<String> it = allContacts.iterator();

			List<String> contactPhoneList = new ArrayList<String>();
			ContactItem contactItem;
			while (it.hasNext()) {
				contactItem = (ContactItem) ContactListManager.contactMap.get(it.next());
				// The local part is everything before the first "@"; a JID without "@" has none and is
				// skipped.
				if(contactItem.getJid().indexOf("@") != -1 && contactItem.getUser().equals(contactItem.getJid().substring(0, contactItem.getJid().indexOf("@"))))
					contactPhoneList.add(contactItem.getUser());
			}

			it = allContacts.iterator();
			// Each returned map is read by its "phone" and "name" keys; if a phone appears in
			// several maps, the last one's name wins.
			List<HashMap> nameList = buddyList.filterContacts(contactPhoneList);
			while (it.hasNext()) {
				contactItem = (ContactItem) ContactListManager.contactMap.get(it.next());
				for (HashMap nameInfo : nameList)
					if(contactItem.getJid().indexOf("@") != -1 && contactItem.getUser().equals(contactItem.getJid().substring(0, contactItem.getJid().indexOf("@"))))
						if (((String) nameInfo.get("phone")).equals(contactItem.getUser())) {
							String mobileDisplayName = (String) nameInfo.get("name");
							contactItem.getRosterEntry().setName(mobileDisplayName);
							contactItem.setName(mobileDisplayName);
						}
			}
			buddyList.sendHandlerMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			buddyList.sendHandlerMessage(0);
		}
	}
}
