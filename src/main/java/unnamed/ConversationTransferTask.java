/*
 * Runs the transfer for one stored message of a conversation and reports each stage to the
 * conversation's handler as a what=1 message carrying the item. Before starting it sets the status
 * to Transmission, while running it sends progress counts, and at the end it sets FINISH or NONE.
 * The item is fetched from the conversation's message store by id when the task is built.
 */
package unnamed;

import android.os.Message;

import cn.melleza.R;
import cn.melleza.view.Conversation;

public class ConversationTransferTask extends UploadTask {

	final Conversation conversation;

	public ConversationTransferTask(Conversation conversation, long id) {
		this.conversation = conversation;
		this.message = Conversation.getMessageStore(conversation).findById(id);
	}

	protected void handleResult(String result) {
		Message handlerMessage = Conversation.getHandler(conversation).obtainMessage();

		// "IO_ERR" from the background step marks failure. The status goes back to NONE, a toast
		// is shown and messages reload; no handler message is sent and the store is not updated.
		if (result.equals("IO_ERR")) {
			message.setResult(result);
			conversation.showToast(conversation.getString(R.string.err_response));
			message.setStatus(TransferState.NONE);
			conversation.reloadMessages();
			return;
		}

		message.setResult("OK");
		message.setStatus(TransferState.FINISH);
		handlerMessage.what = 1;
		handlerMessage.obj = message;
		handlerMessage.sendToTarget();

		// The finished state is persisted only after the handler has been notified.
		Conversation.getMessageStore(conversation).updateTransferState(message);
	}

	protected void handleProgress(Long... progress) {
		Message handlerMessage = Conversation.getHandler(conversation).obtainMessage();
		handlerMessage.what = 1;
		
		// Only the first progress value is used.
		message.setProgress(progress[0]);
		handlerMessage.obj = message;
		handlerMessage.sendToTarget();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		
		message.setStatus(TransferState.Transmission);
		Message handlerMessage = Conversation.getHandler(conversation).obtainMessage();
		handlerMessage.what = 1;
		handlerMessage.obj = message;
		handlerMessage.sendToTarget();
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		handleProgress((Long[]) progress);
	}
}
