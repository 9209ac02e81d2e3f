/*
 * Click handler that finishes the BuddyList activity it was given, closing that screen on any
 * click.
 */
package unnamed;

import android.view.View;

import cn.melleza.view.BuddyList;

public class BuddyListCloseListener implements View.OnClickListener{
    final BuddyList list;

    public BuddyListCloseListener(BuddyList l){
        list = l;
    }

    public void onClick(View v){
        list.finish();
    }
}
