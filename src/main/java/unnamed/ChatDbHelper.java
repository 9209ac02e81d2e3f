/*
 * Keeps chat records, recently contacted JIDs and microblog account credentials in a SQLite
 * database at version 4. onCreate and onUpgrade build the same three tables, but onUpgrade first
 * drops all of them, so a version change discards every stored row. The save methods insert one
 * row each and, for chat records and accounts, write the generated row id back into the object
 * passed in. rawQuery hands back an open cursor that the caller must close.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

public class ChatDbHelper extends SQLiteOpenHelper {

	public ChatDbHelper(Context context) {
		// Raising the version number makes the next open run onUpgrade, which rebuilds the tables
		// empty.
		super(context, "winho.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Columns mirror TransferItem fields. types and transfersState hold enum ordinals, so
		// reordering MessageType or TransferState changes what stored rows mean.
		db.execSQL("CREATE TABLE [chat_records] (" +
				"[id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
				"[fromJid] VARCHAR(64)," +
				"[toJid] TEXT," +
				"[dates] VARCHAR(32)," +
				"[times] VARCHAR(32)," +
				"[local] text," +
				"[remote] VARCHAR(255)," +
				"[sponsor] INT(16)," +
				"[types] INT(16)," +
				"[transfersState] INT(16)," +
				"[thumb] BLOB," +
				"[description] TEXT(255)," +
				"[totalSize] INTEGER)");
		
		db.execSQL("CREATE TABLE LinkManTABLE (id INTEGER PRIMARY KEY AUTOINCREMENT ,jid VARCHAR(64),thetime VARCHAR(32) );");
		db.execSQL("CREATE TABLE weiboAccess (id INTEGER PRIMARY KEY AUTOINCREMENT,weibo_name VARCHAR(32),user_id VARCHAR(64) ,access_token VARCHAR(64) ,access_secret VARCHAR(64) );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are dropped whatever oldVersion is; no data is carried across versions.
		db.execSQL("drop table if exists [chat_records]");
		db.execSQL("drop table if exists [LinkManTABLE]");
		db.execSQL("drop table if exists [weiboAccess]");
		db.execSQL("CREATE TABLE [chat_records] (" +
				"[id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
				"[fromJid] VARCHAR(64)," +
				"[toJid] TEXT," +
				"[dates] VARCHAR(32)," +
				"[times] VARCHAR(32)," +
				"[local] text," +
				"[remote] VARCHAR(255)," +
				"[sponsor] INT(16)," +
				"[types] INT(16)," +
				"[transfersState] INT(16)," +
				"[thumb] BLOB," +
				"[description] TEXT(255)," +
				"[totalSize] INTEGER)");
		
		db.execSQL("CREATE TABLE LinkManTABLE (id INTEGER PRIMARY KEY AUTOINCREMENT ,jid VARCHAR(64),thetime VARCHAR(32) );");
		db.execSQL("CREATE TABLE weiboAccess (id INTEGER PRIMARY KEY AUTOINCREMENT,weibo_name VARCHAR(32),user_id VARCHAR(64) ,access_token VARCHAR(64) ,access_secret VARCHAR(64) );");
	}
	
	public void saveChatRecord(TransferItem info) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fromJid", info.getFrom());
		values.put("toJid", info.getTo());
		values.put("dates", info.getDate());
		values.put("times", info.getTime());
		values.put("local", info.getLocalPath());
		values.put("remote", info.getRemoteUrl());
		values.put("sponsor", info.getDirection());
		values.put("types", info.getMessageType().ordinal());
		values.put("transfersState", info.getStatus().ordinal());
		values.put("thumb", info.getData());
		values.put("description", info.getBody());
		values.put("totalSize", info.getTotalSize());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is stored
		// as the item's id either way.
		info.setId(db.insert("chat_records", null, values));
	}
	
	public void saveWeiboAccount(ContactInfo info ){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("weibo_name", info.getName());
		values.put("user_id", info.getUserId());
		values.put("access_token", info.getToken());
		values.put("access_secret", info.getTokenSecret());
		info.setId(db.insert("weiboAccess",null,values));
	}
	
	public void saveLinkMan(String jid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Uses the fixed GMT+8 zone, not the device's zone.
		Time t = new Time("GMT+8");
		t.setToNow(); // 取得系统时间。
		int date = t.year;
		int month = t.month;
		int day = t.monthDay;
		int hour = t.hour; // 0-23
		int minute = t.minute;
		int second = t.second;
		// Builds a 14-digit yyyyMMddHHmmss stamp. Time.month is 0-based, so month index 2 is
		// written as 03.
		String times = String.format("%04d%02d%02d%02d%02d%02d", date, month + 1, day, hour, minute, second);
		values.put("jid", jid);
		values.put("thetime", times);
		// Any existing row for this jid is deleted before the insert, which keeps one row per jid
		// holding the latest time.
		Cursor c = queryLinkMan(jid);
		if (c.getCount() > 0) {
			deleteLinkMan(jid);
			db.insert("LinkManTABLE", null, values);
		} else {
			db.insert("LinkManTABLE", null, values);
		}
	}

	public void deleteChatRecord(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("chat_records", "[id]=?",new String[]{String.valueOf(id)});
		// Unlike the other writers, this method closes the database after deleting.
		db.close();
	}

	public Cursor queryLinkMan(String jid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		c = db.query("LinkManTABLE", new String[] { "id", "jid", "thetime" },
				"jid=?", new String[] { jid }, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		c.close();
		return c;
	}

	public void deleteLinkMan(String jid) {
		SQLiteDatabase db = getWritableDatabase();
		// An empty jid deletes nothing.
		if (jid.length() > 0) {
			db.delete("LinkManTABLE", "jid=?", new String[] { jid });
		}
	}

	public void execSql(String sql, Object[] args) {
		SQLiteDatabase db = getWritableDatabase();
		// args are bound to the ? placeholders in sql, in order.
		db.execSQL(sql, args);
		db.close();
	}
	
	public Cursor rawQuery(String sql,String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		return c;
	}

	public void clearLinkMen() {
		SQLiteDatabase db = getWritableDatabase();
		// Null where clause removes every row in the table.
		db.delete("LinkManTABLE", null, null);
	}
	
}
