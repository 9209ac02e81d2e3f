package cn.melleza.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's own content providers that the app reads: the phone book (contacts, their phone
 * numbers, raw contacts) and the SMS store, each over an in-memory SQLite database that the run or
 * test fills.
 */
public final class Providers {

	private Providers() {
	}

	/** Registers both providers and returns the phone book, empty. */
	public static PhoneBook install() {
		Robolectric.setupContentProvider(Sms.class, "sms");
		return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	private abstract static class Table extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			return true;
		}

		/** The table or view that serves the uri, and a fixed condition for it (or null). */
		abstract String[] source(Uri uri);

		private static String and(String fixed, String selection) {
			if (fixed == null) {
				return selection;
			}
			return selection == null ? fixed : "(" + fixed + ") AND (" + selection + ")";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] source = source(uri);
			return db.query(source[0], projection, and(source[1], selection), args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(source(uri)[0], null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			String[] source = source(uri);
			return db.delete(source[0], and(source[1], selection), args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			String[] source = source(uri);
			return db.update(source[0], values, and(source[1], selection), args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Contacts with their numbers; a contact is one raw contact here. */
	public static class PhoneBook extends Table {
		@Override
		public boolean onCreate() {
			super.onCreate();
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
			db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, (SELECT count(*) FROM phones"
					+ " WHERE contact_id = raw_contacts._id) AS has_phone_number FROM raw_contacts");
			return true;
		}

		@Override
		String[] source(Uri uri) {
			String path = uri.getPath();
			if (path.startsWith("/raw_contacts")) {
				return new String[] { "raw_contacts", null };
			}
			if (path.startsWith("/data/phones")) {
				return new String[] { "phones", null };
			}
			return new String[] { "contacts", null };
		}

		/** Adds a contact with the given numbers. */
		public void add(String name, String... numbers) {
			ContentValues contact = new ContentValues();
			contact.put("display_name", name);
			long id = db.insert("raw_contacts", null, contact);
			for (String number : numbers) {
				ContentValues phone = new ContentValues();
				phone.put("contact_id", id);
				phone.put("data1", number);
				db.insert("phones", null, phone);
			}
		}

		public int count() {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "raw_contacts");
		}
	}

	/** The SMS store: content://sms and its inbox (type 1). */
	public static class Sms extends Table {
		@Override
		public boolean onCreate() {
			super.onCreate();
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT,"
					+ " read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, date INTEGER)");
			return true;
		}

		@Override
		String[] source(Uri uri) {
			return new String[] { "sms", uri.getPath().startsWith("/inbox") ? "type = 1" : null };
		}
	}
}
