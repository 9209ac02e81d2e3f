/*
 * Base for background transfer tasks: holds the item being moved and a shared 1024-byte read
 * buffer, and builds a Base64 authorization value from a JID.
 */
package unnamed;

import android.os.AsyncTask;

public abstract class BaseTransferTask extends AsyncTask {

    protected TransferItem message;

    protected byte[] buffer = new byte[1024];

    protected String buildAuthHeader(String jid) {
        String name = null;
        if (jid != null && !"".equals(jid)) {
            name = jid.substring(0, jid.indexOf("@chat"));
        }
        String result = name + "@chat.example:" + name;
        return Base64Util.encode(result.getBytes());
    }
}
