/*
 * When clicked, starts a transfer task for a message, but only if the storage state captured at
 * construction is mounted. Direction 1 runs ConversationTransferTask and any other direction runs
 * ConversationSendTask, each built from the message id.
 */
package unnamed;

import android.os.Environment;
import android.view.View;

import cn.melleza.R;
import cn.melleza.view.Conversation;

class MediaDownloadClickListener implements View.OnClickListener {

    final String state;
    final TransferItem message;
    final MessageAdapter holder;

    MediaDownloadClickListener(MessageAdapter holder, String state, TransferItem message) {
        this.holder = holder;
        this.state = state;
        this.message = message;
    }

    @Override
    public void onClick(View view) {

        // The state is the value passed in when the listener was made; it is not read again at
        // click time.
        if (state.equals(Environment.MEDIA_MOUNTED) == false) {
            Conversation.showErrorDialog(holder.conversation, R.string.err_sdcard_unmounted);
            return;
        }
        
        if (message.getDirection() == 1) {
        	ConversationTransferTask task = new ConversationTransferTask(holder.conversation, message.getId());
            task.execute(new String[0]);
		} else {
        	ConversationSendTask task = new ConversationSendTask(holder.conversation, message.getId());
            task.execute(new String[0]);
		}
				
    }

}
