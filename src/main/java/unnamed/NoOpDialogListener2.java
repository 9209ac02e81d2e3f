/*
 * Dialog button handler that does nothing, so clicking the button only triggers the dialog's own
 * dismissal.
 */
package unnamed;

import android.content.DialogInterface;

import cn.melleza.view.Conversation;

public class NoOpDialogListener2 implements DialogInterface.OnClickListener {

	final Conversation conversation;

	public NoOpDialogListener2(Conversation conversation) {
		this.conversation = conversation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
