/*
 * Handler bound to a given Looper that reacts only to message code 100, by calling connect on its
 * ConnectionView; it ignores every other code.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melleza.view.ConnectionView;

public final class ConnectionViewHandler extends Handler {
    final ConnectionView view;

    public ConnectionViewHandler(ConnectionView connectionview, Looper looper) {
        super(looper);
        view = connectionview;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
        default:
            break;
        case 100:
            view.connect();
            break;
        }
    }
}
