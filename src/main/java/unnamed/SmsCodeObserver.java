/*
 * Watches for SMS changes and, on each change, looks for unread inbox messages from the account
 * number being registered, first with a +86 prefix and then without it. The body of the last such
 * message is hex-decoded and checked through Register; on a match a ConnectionStartTask runs on a
 * new thread.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.melleza.view.Register;

public class SmsCodeObserver extends ContentObserver {

    final Register register;

    private Context context;

    public SmsCodeObserver(final Register register,final Handler handler,
            final Context context) {
        super(handler);
        this.register = register;
        this.context = context;
    }

    /**
     * Turns two hex characters into 0 to 255: "4f" gives 4 * 16 + 15 = 79. Any other length, or a
     * character that is not hex, gives -1.
     */
    public int parseHexByte(String hexStr) {
        if (hexStr.length() == 2) {
            String hi = hexStr.substring(0, 1);
            String lo = hexStr.substring(1, 2);
            int hiValue = -1, loValue = -1;
            try {
                hiValue = Integer.parseInt(hi, 16);
                loValue = Integer.parseInt(lo, 16);
            } catch (Exception ex) {
                return -1;
            }
            return hiValue * 16 + loValue;
        } else {
            return -1;
        }
    }

    /**
     * Reads two characters at a time, so an odd-length input makes the last substring run past the
     * end and throw StringIndexOutOfBoundsException; a pair that fails to parse appends the char
     * cast of -1.
     */
    public String decodeHex(String src) {
        int i;
        StringBuffer sb = new StringBuffer();
        for (i = 0; i < src.length();) {
            String hexByte = src.substring(i, i + 2);
            int value = parseHexByte(hexByte);
            sb.append((char) value);
            i += 2;
        }
        return sb.toString();
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.i("AppTrace", "MyContentObserver-ReceiveSMS!!");

        // Selection arguments restrict the query to the account's address and to rows whose read
        // flag is "0", that is, unread ones.
        Cursor sms = this.context.getContentResolver().query(
                Uri.parse("content://sms/inbox"),
                null,
                " address=? and read=?",
                new String[] { "+86" + Register.getAccount(this.register),
                        "0" }, null);
        Log.i("AppTrace", "MyContentObserver-cursor :" + sms.getCount());
        String body = null;
        Log.i("AppTrace", "MyContentObserver-tel :" + Register.getAccount(this.register));
        // The first cursor is closed before its variable is reused for the query without the
        // country prefix.
        if (sms.getCount() == 0) {
            sms.close();
            sms = this.context.getContentResolver()
                    .query(Uri.parse("content://sms/inbox"),
                            null,
                            " address=? and read=?",
                            new String[] {
                                    Register.getAccount(this.register),
                                    "0" }, null);
            body = null;
        }

        // Each row overwrites body, so only the last row's decoded text is checked.
        while (sms.moveToNext()) {

            Log.i("AppTrace", "MyContentObserver-SMS message :");

            // message body
            body = decodeHex(sms.getString(sms.getColumnIndex("body")));
            Log.i("AppTrace", "MyContentObserver-SMSBody received");
        }
        // With no matching row, body is still null when it is passed here.
        if (Register.isImeiMatch(this.register, body)) {
            new Thread(new ConnectionStartTask(this)).start();
        }

        sms.close();
    }
}
