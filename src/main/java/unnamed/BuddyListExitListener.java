/*
 * Click handler that dismisses its dialog when one was given, then finishes the BuddyList
 * activity; with a null dialog it only finishes.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import cn.melleza.view.BuddyList;

public class BuddyListExitListener implements View.OnClickListener{
    final BuddyList list;
    final Dialog dialog;

    public BuddyListExitListener(BuddyList l, Dialog d){
        list = l;
        dialog = d;
    }

    public void onClick(View v){
        if(dialog != null){
            dialog.dismiss();
        }

        list.finish();
    }
}
