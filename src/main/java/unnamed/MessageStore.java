/*
 * Lazily created single instance that passes Weibo account records to a shared database helper
 * built from the application instance.
 */
package unnamed;

import cn.melleza.system.AvataApplication;

public class MessageStore {
	private static MessageStore instance = null;
	private static ChatDbHelper dbHelper = new ChatDbHelper(
			AvataApplication.getInstance());
	
	public static MessageStore getInstance() {
		if (instance == null) {
			instance = new MessageStore();
		}
		return instance;
	}
	
	public void saveWeiboAccount(ContactInfo record) {
		dbHelper.saveWeiboAccount(record);
	}
	
}
