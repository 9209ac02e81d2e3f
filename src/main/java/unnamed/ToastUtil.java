/*
 * Shows a short toast with the network-unavailable text, read from the activity's strings but
 * shown with its application context.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import cn.melleza.R;

public class ToastUtil {
    public static void showToast(Activity act) {
        
        String msg = act.getString(R.string.toast_net_invalid_msg);
        
        Toast.makeText(act.getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }
}
