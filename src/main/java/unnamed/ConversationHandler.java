package unnamed;

import android.os.Handler;
import android.os.Message;

import cn.melleza.view.Conversation;

public class ConversationHandler extends Handler{
	
	final Conversation conversation;

	public ConversationHandler(Conversation conversation){
		this.conversation = conversation;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// What 1 carries a TransferItem. The stored copy with the same id takes its date and time.
		// An unknown id changes nothing.
		case 1: {
			TransferItem m = (TransferItem) msg.obj;
			TransferItem message = Conversation.getMessageStore(conversation).findById(m.getId());
			if (message != null) {
				message.setDate(m.getDate());
				message.setTime(m.getTime());
				Conversation.getAdapter(conversation).notifyDataSetChanged();
			}
			break;
		}
		// Any other code refreshes the list and scrolls to the last row, but only once an adapter
		// exists.
		default:
			if (Conversation.getAdapter(conversation) != null) {
				Conversation.getAdapter(conversation).notifyDataSetChanged();
				Conversation.getMessageList(conversation).setSelection(Conversation.getMessageList(conversation).getAdapter().getCount() - 1);
			}
			break;
		}
		super.handleMessage(msg);
	}
}
