/*
 * Click listener that dismisses the dialog stored on the conversation; that dialog has to be set
 * before any click arrives.
 */
package unnamed;

import android.view.View;

import cn.melleza.view.Conversation;

public class DismissClickListener implements View.OnClickListener {

    final Conversation conversation;

    public DismissClickListener(final Conversation cv) {
        super();
        this.conversation = cv;
    }
    
    public void onClick(final View v) {
        Conversation.getDialog(this.conversation).dismiss();
    }
}
