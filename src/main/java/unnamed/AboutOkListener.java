package unnamed;

import android.app.Dialog;
import android.view.View;

import cn.melleza.view.BuddyList;

public class AboutOkListener implements View.OnClickListener{
    final BuddyList list;
    final Dialog dialog;

    public AboutOkListener(BuddyList l, Dialog d){
        list = l;
        dialog = d;
    }

    /**
     * Closes the About dialog.
     */
    public void onClick(View v){
        dialog.dismiss();
    }
}
