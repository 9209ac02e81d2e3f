package cn.melleza.host;

import android.app.Application;

import cn.melleza.system.AvataApplication;
import cn.melleza.view.PersonalInformation;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ChatDbHelper;
import unnamed.ContactListManager;
import unnamed.Engine;
import unnamed.MessageProvider;
import unnamed.MessageStore;
import unnamed.WeiboManager;
import unnamed.XmppConnectionProvider;

/**
 * Puts the app's process-wide state back to that of a newly started process: Robolectric keeps the
 * app's static fields from one test to the next, while a device starts each run in a new process.
 */
final class AppState {

	private AppState() {
	}

	static void reset(Application app) {
		XMPPConnection connection = XmppConnectionProvider.getInstance().getConnection();
		if (connection != null) {
			connection.disconnect();
			// What the closing connection posted to the screens of the process that ends runs now.
			ShadowLooper.idleMainLooper();
		}
		set(XmppConnectionProvider.class, XmppConnectionProvider.getInstance(), "connection", null);
		XmppConnectionProvider.getInstance().setConnected(false);
		set(Engine.class, null, "instance", null);
		set(MessageProvider.class, null, "instance", null);
		set(MessageStore.class, null, "instance", null);
		set(MessageStore.class, null, "dbHelper", new ChatDbHelper(app));
		ContactListManager.contactMap = new HashMap();
		ContactListManager.dbHelper = new ChatDbHelper(app);
		set(WeiboManager.class, null, "instance", null);
		set(WeiboManager.class, null, "weibo", null);
		PersonalInformation.vCard = new VCard();
		PersonalInformation.loaded = false;
		PersonalInformation.savedNickname = null;
		PersonalInformation.nickName = null;
		PersonalInformation.middleName = null;
		PersonalInformation.note = null;
		PersonalInformation.avatarBitmap = null;
		PersonalInformation.avatarBytes = null;
		AvataApplication.screenOrientation = 0;
		AvataApplication.enabled = false;
	}

	private static void set(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
