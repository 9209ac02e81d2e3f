/*
 * Click handler that cancels its dialog, so any cancel listener set on the dialog runs as it
 * closes.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import cn.melleza.view.BuddyList;

public class BuddyListDialogCancelListener implements View.OnClickListener{
    final BuddyList list;
    final Dialog dialog;

    public BuddyListDialogCancelListener(BuddyList l, Dialog d){
        list = l;
        dialog = d;
    }

    public void onClick(View v){
        dialog.cancel();
    }
}
