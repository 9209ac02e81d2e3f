/*
 * Dialog click listener that keeps a conversation reference but takes no action on any button;
 * closing is left to the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import cn.melleza.view.Conversation;

public class EmptyClickListener implements DialogInterface.OnClickListener {

    final Conversation conversation;

    public EmptyClickListener(final Conversation cv) {
        super();
        this.conversation = cv;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {

    }
}
