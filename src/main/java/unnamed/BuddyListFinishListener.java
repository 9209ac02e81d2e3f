/*
 * Click handler that finishes the BuddyList activity it holds whenever the bound view is clicked.
 */
package unnamed;

import android.view.View;

import cn.melleza.view.BuddyList;

public class BuddyListFinishListener implements View.OnClickListener{
    final BuddyList list;

    public BuddyListFinishListener(BuddyList l){
        list = l;
    }

    public void onClick(View view){
        list.finish();
    }
}
