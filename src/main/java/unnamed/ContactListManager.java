/*
 * Holds the contact groups for the roster view in two lists chosen by mode. Mode 0 uses
 * primaryList, built from the roster; any other mode uses secondaryList, built from the local
 * contact table. Every find, add, remove and clear call acts on the list of the current mode, so
 * setMode must come first to reach the other list. contactMap is static, shared with other classes
 * and keyed by bare JID, and clearAll empties it only in mode 0.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Presence;

public class ContactListManager {
	/**
	 * Maps a bare JID to its ContactItem; updatePresence and loadFromDatabase read it to find
	 * existing contacts.
	 */
	public static Map contactMap = new HashMap();
	public static ChatDbHelper dbHelper = new ChatDbHelper(AvataApplication.getInstance());
	private int mode;
	private ArrayList primaryList;
	private ArrayList secondaryList;
	/**
	 * Used as the query's ORDER BY, so rows with the highest ID come first.
	 */
	String orderBy = " ID desc ";
	public String filterKey = null;
	
	public String filterValue = null;
	
	public String filterName = null;		
	
	/**
	 * mode is set to 0 before loadRoster, since loadRoster does nothing in any other mode.
	 */
	public ContactListManager(Roster p_roster){ 
		primaryList = new ArrayList();
		secondaryList = new ArrayList();
	
		mode = 0;
		loadRoster(p_roster);
	}
		
	public ContactGroup findByName(String name){
		ContactGroup rltCGroup = null;
		int i = 0;
		if(getMode() == 0){
			for(i = 0; i<primaryList.size(); i++){
				ContactGroup group = (ContactGroup)primaryList.get(i);
				if(group != null && group.getName().equals(name)){
					rltCGroup = group;
					break;
				}
			}
		}else{
			for(i = 0; i<secondaryList.size(); i++){
				ContactGroup group = (ContactGroup)secondaryList.get(i);
				if(group != null && group.getName().equals(name)){
					rltCGroup = group;
					break;
				}
			}
		}
		
		return rltCGroup;
	}
	
	public ArrayList getVisibleList(){
		ArrayList list = null;
		
		switch(getMode()){
			case 0:
				list = primaryList;
				break;
			case 1:
				list = secondaryList;
				break;
			// Any mode other than 0 or 1 shows the primary list, while getActiveList gives the
			// secondary list for every mode but 0.
			default: 
				list = primaryList;
				break;
		}
		
		return list;
	}


	public void setMode(int i)
	{
		mode = i;
	}

	/**
	 * Null groups and groups already present (by equals) are ignored, so a group appears at most
	 * once.
	 */
	public void addGroup(ContactGroup p_group)
	{
		if(getMode() == 0){
			if(p_group != null && !primaryList.contains(p_group))
				primaryList.add(p_group);
		}else{
			if(p_group != null && !secondaryList.contains(p_group))
				secondaryList.add(p_group);
		}
	}
	
	public void loadRoster(Roster p_roster) {
		if(getMode() == 0){
			// Entries with no group go into one group named from the DM1 string resource, which is
			// created only when at least one such entry exists.
			if (p_roster.getUnfiledEntries().size() > 0) {
				ContactGroup contactGroup1 = new ContactGroup(AvataApplication.getInstance().getString(R.string.DM1));
				addGroup(contactGroup1);
				for (RosterEntry entry : p_roster.getUnfiledEntries()) {
					contactGroup1.addRosterEntry(entry);
				}
			}

			for (RosterGroup groups : p_roster.getGroups()) {
				ContactGroup contactGroup2 = new ContactGroup(groups);
				//加入primaryList中
				addGroup(contactGroup2);
				for (RosterEntry entry2 : groups.getEntries()) {
					contactGroup2.addRosterEntry(entry2);
				}

			}
		}
	}

	public void updatePresence(Presence p_presence)
	{
		if(p_presence == null)
			return;
		String jid = p_presence.getFrom();
		if(jid == null)
			return;
		// Strips the resource after "/", so "user@host/phone" looks up "user@host"; presences from
		// JIDs not in the map are dropped.
		int i = jid.indexOf("/");
		if(i != -1)
			jid = jid.substring(0, i);
		ContactItem contact = (ContactItem)contactMap.get(jid);
		if(contact != null && jid.equals(contact.getJid()))
			contact.updatePresence(contact, p_presence);
	}

	public ArrayList getActiveList()
	{
		if(getMode() == 0)
			return primaryList;
		else
			return secondaryList;
	}
		
	public void removeGroup(ContactGroup group)
	{
		if(getMode() == 0){
			if(group != null && primaryList.contains(group))
				primaryList.remove(group);
		}else{
			if(group != null && secondaryList.contains(group))
				secondaryList.remove(group);
		}
	}

	public void clearAll()
	{
		if(getMode() == 0){
			if(primaryList.size() > 0){
				primaryList.clear();
				contactMap.clear();
			}
		}else{
			if(secondaryList.size() > 0)
				secondaryList.clear();
		}
	}

	
	public int getMode()
	{
		return mode;
	}

	public ArrayList loadFromDatabase(){
		if(secondaryList.size() > 0)
			secondaryList.clear();

		Cursor cursor = null;
		
		String hisGroupName = AvataApplication.getContext().getString(R.string.DM9);
		
		if(cursor == null){
					
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			ContactGroup contactGroup1 = new ContactGroup(hisGroupName);
					
			cursor = db.query("LinkManTABLE",
					null, null, null, null, null,
					orderBy);
			
			if(cursor.moveToFirst()){
				for(int i=0;i<cursor.getCount();i++){
					// Column 1 holds the local part, and the fixed domain is appended to form the
					// map key; rows without a known contact are skipped.
					String jid = cursor.getString(1) + "@chat.example";
					if(contactMap.get(jid)!=null){
						contactGroup1.addEntry((ContactItem)contactMap.get(jid));
					}
					cursor.move(1);
				}
			}

			secondaryList.add(contactGroup1);
			cursor.close();
		}
		
		
		return secondaryList;
	}

	public void closeDatabase(){
		dbHelper.clearLinkMen();
	}
}
