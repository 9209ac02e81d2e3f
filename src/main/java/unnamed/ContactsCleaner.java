/*
 * Deletes every raw contact in the device address book whose display name equals the given fixed
 * name.
 */
package unnamed;

import android.provider.ContactsContract;

import cn.melleza.system.AvataApplication;

public class ContactsCleaner {
	
	public static void deleteAppContacts() {
		AvataApplication.getInstance().getContentResolver().delete(
				ContactsContract.RawContacts.CONTENT_URI,
				"display_name=?",
				new String[] { "Corvex" });
	}
}
