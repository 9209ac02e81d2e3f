/*
 * Item click listener bound to a conversation whose onItemClick ignores all its arguments, so item
 * taps have no effect through it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.melleza.view.Conversation;

public class EmptyItemClickListener implements AdapterView.OnItemClickListener {

    final Conversation conversation;
    
    public EmptyItemClickListener(final Conversation cv) {
        super();
        this.conversation = cv;
    }

    public void onItemClick(final AdapterView adapterView, final View view, final int which, final long index) {

    }
}
