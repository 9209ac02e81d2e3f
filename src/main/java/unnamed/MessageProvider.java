/*
 * Keeps chat records as a lazily created singleton. Each record is written to the ChatDbHelper
 * database and, if that conversation has been loaded, also appended to an in-memory list cached
 * per remote address. onMessage turns an incoming packet into a record stamped with the local date
 * and time, classifies it by any FileMessageExtension and saves it. Unless a Conversation activity
 * is on top, it then raises a notification that counts unread messages per sender. loadRecords
 * fills the cache and sets messages, which findById searches, so loadRecords must run before
 * findById. Saving, deleting and notifying all end with notifyListeners.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;
import cn.melleza.view.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class MessageProvider extends ListenerRegistry implements MessageListener
{
    /**
     * Holds the most recently loaded conversation. It is the same object stored in messagesByJid,
     * so records added there by saveRecord appear here too. It is null until loadRecords first
     * runs.
     */
    public ArrayList messages = null;
    /**
     * Maps a remote bare address to its record list. An entry exists only after loadRecords for
     * that address, and saveRecord and deleteRecord change only lists already present.
     */
    private Map messagesByJid =new HashMap();
    public ChatDbHelper database = null;

    private NotificationManager notificationManager = null;

    private static MessageProvider instance = null;
    /**
     * The placeholders are local, remote, remote, local. Since AND binds tighter than OR, this
     * selects both directions between the two addresses, sorted by the text of the date column and
     * then the time column.
     */
    private static String selectRecordsSql = "SELECT * FROM chat_records WHERE fromJid=? and toJid=? or (fromJid=? and toJid=?) ORDER BY dates,times";
    /**
     * Stores the TransferState ordinal for the record with the given id.
     */
    private static String updateTransferStateSql = "UPDATE chat_records SET transfersState=? WHERE id=?";

    /**
     * Maps a sender address to an Integer count of notified messages, kept until clearUnread
     * removes that sender.
     */
    private Map unreadCounts = new HashMap();
    /**
     * Recomputed from unreadCounts on each notification rather than kept in step with clearUnread.
     */
    private int totalUnread = 0;

    public static String selectSummarySql = "SELECT dates, times, fromjid FROM chat_records WHERE local=?";

    /**
     * Private so that getInstance controls creation; it reads the application instance, so the
     * application must exist before the first getInstance call.
     */
    private MessageProvider()
    {
        database = new ChatDbHelper(AvataApplication.getInstance());

        notificationManager = (NotificationManager)AvataApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Left-pads a one-character number: 7 gives "07", while 12 stays "12".
     */
    private String padTwoDigits(int num){
        String s = num + "";

        return (s.length() == 1) ? ("0" + s) : s;
    }

    /**
     * Only the last component of name is kept: folder "/x/" and name "a/b/c.jpg" give the storage
     * root followed by "/x/c.jpg".
     */
    private static String mediaPath(String folder, String name){
        String fileName = (name == null) ? null : new File(name).getName();

        return MediaPaths.getStorageRoot() + folder + fileName;
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static MessageProvider getInstance()
    {
        if (instance == null) {
            instance = new MessageProvider();
        }

        return instance;
    }

    /**
     * Builds a record from the current cursor row. Each column is looked up by name and skipped
     * when getColumnIndex returns -1. Null text values are also skipped, so those fields keep the
     * record's defaults.
     */
    private TransferItem cursorToRecord(Cursor cursor){
        TransferItem item = new TransferItem();

        int columnCount = cursor.getColumnIndex("id");
        if (columnCount != -1) {
            item.setId(cursor.getLong(columnCount));
        }

        columnCount = cursor.getColumnIndex("fromJid");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setFrom(column);
            }
        }

        columnCount = cursor.getColumnIndex("toJid");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setTo(column);
            }
        }

        columnCount = cursor.getColumnIndex("dates");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setDate(column);
            }
        }

        columnCount = cursor.getColumnIndex("times");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setTime(column);
            }
        }

        columnCount = cursor.getColumnIndex("local");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setLocalPath(column);
            }
        }

        columnCount = cursor.getColumnIndex("remote");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setRemoteUrl(column);
            }
        }

        columnCount = cursor.getColumnIndex("sponsor");
        if (columnCount != -1) {
            item.setDirection(cursor.getInt(columnCount));
        }

        // Stored type numbers map as 0 Text, 1 Image, 2 Video, 3 Sound, 4 Other and 5 system; any
        // other value, such as 9, leaves Text.
        columnCount = cursor.getColumnIndex("types");
        if (columnCount != -1) {
            int column2 = cursor.getInt(columnCount);
            MessageType column3 = MessageType.Text;
            switch (column2)
            {
            case 0:
                column3 = MessageType.Text;
                break;
            case 1:
                column3 = MessageType.Image;
                break;

            case 2:
                column3 = MessageType.Video;
                break;

            case 3:
                column3 = MessageType.Sound;
                break;

            case 4:
                column3 = MessageType.Other;
                break;

            case 5:
                column3 = MessageType.system;
                break;

            default :
                break;
            }

            item.setMessageType(column3);
        }

        // Only the FINISH ordinal is restored; every other stored value reads back as NONE.
        columnCount = cursor.getColumnIndex("transfersState");
        if (columnCount != -1) {
            int column4 = cursor.getInt(columnCount);
            TransferState column = TransferState.NONE;
            if (column4 == TransferState.FINISH.ordinal()) {
                column = TransferState.FINISH;
            }
            item.setStatus(column);
        }

        columnCount = cursor.getColumnIndex("thumb");
        if (columnCount != -1) {
            byte[] column = cursor.getBlob(columnCount);
            item.setData(column);
        }

        columnCount = cursor.getColumnIndex("description");
        if (columnCount != -1) {
            String column = cursor.getString(columnCount);
            if (column != null) {
                item.setBody(column);
            }
        }

        columnCount = cursor.getColumnIndex("totalSize");
        if (columnCount != -1) {
            long column = cursor.getLong(columnCount);
            item.setTotalSize(column);
        }

        return item;
    }

    /**
     * Builds and posts the new-message notification. It blocks the calling thread for up to about
     * five seconds while waiting for the sender's contact entry. It then updates the unread counts
     * used in the title.
     */
    private void notifyNewMessage(TransferItem item){
    	Log.e("Acme-MessageProvider", "notice()");
    	
        String from = item.getFrom();
        // The part before '@' becomes the fallback name: "user@host" gives "user", and an address
        // without '@' is used whole.
        int i = from.indexOf("@");

        String s = null;

        if(i != -1){
            s = from.substring(0, i);
        }else{
            i = from.length();
            s = from.substring(0, i);
        }
        
        // Presence is pushed into the contact list before the lookup, so the presence text read
        // from a found contact is current.
        syncPresence(Engine.getInstance().getRoster());
        ContactItem c = null;
        
        // wait until the sender shows up in the contact map, at most five seconds; a sender who is
        // not a contact is named by its address
        for(int tries = 0; c == null && tries < 5; tries++){
			// An interrupted sleep skips that round's lookup but still counts as one of the five
			// tries.
			try {
				Thread.sleep(1000);
				c = (ContactItem) ContactListManager.contactMap.get(item.getFrom());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        
        Intent intent = new Intent(AvataApplication.getInstance(), Conversation.class);
        Bundle bundle = new Bundle();

        // Without a matching contact, jid falls back to the sender address, name and nickname to
        // the part before '@', and presence to null.
        String name = c == null ? s : c.getName();
        bundle.putString("jid", c == null ? item.getFrom() : c.getJid());
        bundle.putString("name", name);
        bundle.putString("nickname", c == null ? s : c.getNickname());
        bundle.putString("presence", c == null ? null : c.getPresenceText());

        // Counts per sender: with {A=2}, another message from A makes it {A=3}, and a new sender B
        // is added with 1.
        if(unreadCounts.containsKey(item.getFrom())){
            Integer unreadCount = (Integer)unreadCounts.get(item.getFrom());
            unreadCount = new Integer(unreadCount.intValue() + 1);
            unreadCounts.put(item.getFrom(), unreadCount);
        }else{
            unreadCounts.put(item.getFrom(), new Integer(1));
        }

        // The total is summed from scratch: {A=3, B=1} gives 4, and the title below then shows 2
        // contacts and 4 messages.
        totalUnread = 0;

        for(Iterator iter = unreadCounts.values().iterator(); iter.hasNext();){
            Integer unreadCount = (Integer)iter.next();
            totalUnread += unreadCount.intValue();
        }

        String s2 = AvataApplication.getContext().getString( R.string.window_title_time) + " " + unreadCounts.size() +
                              " " + AvataApplication.getContext().getString( R.string.contact) + " " + totalUnread +
                              AvataApplication.getContext().getString(R.string.windows_title_last);

        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping the notification opens the latest sender's conversation.
        PendingIntent localPendingIntent = PendingIntent.getActivity(AvataApplication.getInstance(), 0, intent, 
                                                                     PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(AvataApplication.getInstance()).setSmallIcon(R.drawable.menu_avata_icon)
                .setTicker(name).setWhen(System.currentTimeMillis()).setContentTitle(s2)
                .setContentText(name + ":" + item.getBody()).setContentIntent(localPendingIntent).build();

        // Adds the default sound and vibration; FLAG_AUTO_CANCEL removes the notification when it
        // is tapped.
        notification.defaults = (notification.defaults | Notification.DEFAULT_SOUND);

        notification.defaults = (notification.defaults | Notification.DEFAULT_VIBRATE);

        notification.flags = (notification.flags | Notification.FLAG_AUTO_CANCEL);

        // Every message uses id 0, so each post replaces the previous one; cancelNotification
        // removes it by the same id.
        notificationManager.notify(0, notification);
        notifyListeners();
    }

    /**
     * A linear search of the currently loaded conversation only; returns null when no record has
     * that id.
     */
    public TransferItem findById(long id){
        TransferItem localRecord = null;
        Iterator localIterator = messages.iterator();

        while (localIterator.hasNext())
        {
            TransferItem localTransferItem = (TransferItem)localIterator.next();

            if (localTransferItem.getId()==id)
            {
                localRecord = localTransferItem;
                break;
            }
        }

        return localRecord;
    }

    /**
     * Writes to the database first, then appends the record to the cached list for its
     * conversation if that list has been loaded, then notifies listeners.
     */
    public void saveRecord(TransferItem record)
    {
        database.saveChatRecord(record);

        // Direction 0, which onMessage sets on incoming messages, keys by sender; any other
        // direction keys by recipient.
        String key = record.getDirection() == 0 ? record.getFrom() : record.getTo();

        ArrayList localArrayList = (ArrayList)messagesByJid.get(key);

        if (localArrayList != null) {
            localArrayList.add(record);
        }

        notifyListeners();
    }

    /**
     * Removes the sender's count so that getUnreadCount returns 0; totalUnread is refreshed only
     * on the next notification.
     */
    public void clearUnread(String jid){
        unreadCounts.remove(jid);
    }

    /**
     * Queries the database only on the first request for remoteJid and serves the cached list
     * after that. localJid is used only in that first query, so the cache is keyed by the remote
     * address alone.
     */
    public void loadRecords(String localJid, String remoteJid)
    {
        if (!messagesByJid.containsKey(remoteJid))
        {
            messages = new ArrayList();

            String[] arrayOfString = { localJid, remoteJid, remoteJid, localJid };
            Cursor cursor = database.rawQuery(selectRecordsSql, arrayOfString);
            int i = cursor.getCount();

            while ((cursor.moveToNext()) && (i > 0))
            {
                TransferItem transferItem = cursorToRecord(cursor);
                messages.add(transferItem);
            }

            cursor.close();
            // The list is stored even when empty, so later calls for this address skip the query.
            messagesByJid.put(remoteJid, messages);
        }
        else
        {
            messages = ((ArrayList)messagesByJid.get(remoteJid));
        }
    }
    
    /**
     * Copies each roster entry's current presence into the engine's contact list, skipping entries
     * with no presence.
     */
    public void syncPresence(Roster roster){ 
        for (RosterEntry entry : roster.getEntries()) {
        	Presence presence = roster.getPresence(entry.getUser());
        	Log.e("Acme-MessageProvide", roster.getPresence(entry.getUser()) + "");

			if (presence != null) {
				Engine.getInstance().getContactList().updatePresence(presence);
			}		
        }
    }

    /**
     * Builds, stores and possibly announces one incoming message; packets without a sender are
     * ignored.
     */
    @Override
    public void onMessage(Message message)
    {
        String from = message.getFrom();

        if (from == null) {
            return;
        }

        // Strips the resource: "user@host/phone" becomes "user@host", so records key by bare
        // address.
        int i = from.indexOf("/");
        if (i != -1)
        {
            from = from.substring(0, i);
        }

        TransferItem item = new TransferItem();
        item.setFrom(from);
        item.setTo(message.getTo());

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence month + 1 below.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // The date text is a space, the year, the year word, the two-digit month, the month word,
        // the two-digit day, the day word and a final space; the words come from localized
        // strings.
        String date = " " + year + " " + AvataApplication.getContext().getString( R.string.year) + " " +
                      padTwoDigits(month + 1) + " " + AvataApplication.getContext().getString( R.string.month) + " " + padTwoDigits(day) +
                      " " + AvataApplication.getContext().getString( R.string.day) + " ";

        String time = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);

        item.setDate(date);
        item.setTime(time);
        item.setLocalPath("");
        item.setRemoteUrl("");
        item.setDirection(0);

        UserProfile f = null;

        // Every extension is scanned; if several are FileMessageExtension, the last one wins.
        if (message.getExtensions().size() > 0)
        {
            Object[] array = message.getExtensions().toArray();
            for (Object k : array)
            {
                if ((k instanceof FileMessageExtension)){
                    f = ((FileMessageExtension)k).getFileMessage();
                }
            }
        }

        if (f != null)
        {
            if (f.getType() == MessageType.Image.ordinal())
            {
                item.setMessageType(MessageType.Image);
                item.setLocalPath(mediaPath("/acme/image/", f.getFileName()));

                // The thumbnail arrives as Base64 text and is stored on the record as decoded
                // bytes.
                if (f.getThumbBase64() != null)
                {
                    byte[] b = Base64Util.decode(f.getThumbBase64());
                    item.setData(b);
                }
            }
            else if (f.getType() == MessageType.Video.ordinal())
            {
                item.setMessageType(MessageType.Video);
                item.setLocalPath(mediaPath("/acme/video/", f.getFileName()));

                if (f.getThumbBase64() != null)
                {
                    byte[] b2 = Base64Util.decode(f.getThumbBase64());
                    item.setData(b2);
                }
            }
            else if (f.getType() == MessageType.Sound.ordinal())
            {
                item.setMessageType(MessageType.Sound);
                item.setLocalPath(mediaPath("/acme/sound/", f.getFileName()));
            }
            else if (f.getType() == MessageType.Other.ordinal())
            {
                // Files of type Other are dropped before saving, so they are neither stored nor
                // notified.
                return;
            }

            item.setRemoteUrl(f.getUrl());
            item.setTotalSize(f.getSize());
        }
        else
        {
            item.setMessageType(MessageType.Text);
        }

        item.setBody(message.getBody());

        saveRecord(item);

        // Only the top activity of the topmost task is checked. When its class name contains the
        // Conversation class name no notification is raised, though the record is still saved.
        ActivityManager activityManager = (ActivityManager)AvataApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List listTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo)listTasks.get(0);
        ComponentName activityName = runningTaskInfo.topActivity;

        if (!activityName.getClassName().contains(Conversation.class.getName())) {
            notifyNewMessage(item);
        }
    }

    /**
     * Returns the sender's unread count, or 0 when no count is tracked for that sender.
     */
    public Integer getUnreadCount(String jid){
        Integer c;

        if(this.unreadCounts.containsKey(jid)){
            c = (Integer)unreadCounts.get(jid);
        }else{
            c = new Integer(0);
        }

        return c;
    }

    /**
     * Removes the record from its cached conversation list if that list is loaded, deletes its row
     * by id and notifies listeners.
     */
    public void deleteRecord(TransferItem transferItem)
    {
        // Direction 1 keys by recipient and any other direction by sender, which matches
        // saveRecord for directions 0 and 1.
        String key = transferItem.getDirection() == 1 ? transferItem.getTo() : transferItem.getFrom();

        ArrayList localArrayList = (ArrayList)messagesByJid.get(key);

        if (localArrayList != null) {
            localArrayList.remove(transferItem);
        }

        database.deleteChatRecord(transferItem.getId());

        notifyListeners();
    }

    public void cancelNotification()
    {
        notificationManager.cancel(0);
    }

    /**
     * Persists only the status, by record id; unlike saveRecord and deleteRecord it does not
     * notify listeners.
     */
    public void updateTransferState(TransferItem item)
    {
        Object[] arrayOfObject = { Integer.valueOf(item.getStatus().ordinal()), Long.valueOf(item.getId()) };

        database.execSql(updateTransferStateSql, arrayOfObject);
    }
}
