/*
 * Sends the text typed in a conversation when the send control is clicked, and shows a toast
 * instead if the engine is not logged in. The text becomes an outgoing TransferItem stamped with
 * the local date and time. For a remote JID containing "sina" it is posted as a Weibo status and a
 * canned incoming reply is stored beside it; otherwise it goes out through
 * Conversation.sendMessage. The record is saved, the field cleared and the messages reloaded only
 * after success, and any failure shows a toast and keeps the typed text.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.Conversation;

import java.util.Calendar;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class SendMessageClickListener implements View.OnClickListener{
	final Conversation conversation;
	public SendMessageClickListener(Conversation conversation) {
		this.conversation = conversation;
	}
	
	public void onClick(final View view) {
		Log.e("Corvex-OnClickListener", "onClick isLogin"+ Engine.getInstance().isLoggedIn());
		if( ! Engine.getInstance().isLoggedIn() ){
			Toast.makeText(conversation, R.string.login_please, Toast.LENGTH_SHORT).show();
			return;
		}

		// The input field is looked up again on each click and stored on the conversation before
		// it is read.
		Conversation.setInputField(conversation, (EditText) conversation.findViewById(R.id.composeText));
		if (Conversation.getExtraPanel(conversation).getVisibility() == View.VISIBLE) {
			Conversation.getExtraPanel(conversation).setVisibility(View.GONE);
		}
		// subSequence over the whole length copies the full text; an empty field does nothing.
		String strText = Conversation.getInputField(conversation).getText().subSequence
		(0, Conversation.getInputField(conversation).getText().length()).toString();
		if (!strText.equals("")) {
			TransferItem message = new TransferItem();
			message.setFrom(Conversation.getLocalJid(conversation));
			message.setTo(Conversation.getRemoteJid(conversation));
			message.setMessageType(MessageType.Text);

			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1 below.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			StringBuilder builder = new StringBuilder();
			// The date is year, month and day, each with a leading space and followed by its
			// localized unit string, with a trailing space. Month and day pass through
			// formatTwoDigits, as do the parts of the HH:mm:ss time on a 24-hour clock.
			builder
			.append(" " + year)
			.append(" " + conversation.getString(R.string.year))
			.append(" " + Conversation.formatTwoDigits(conversation, (month + 1)))
			.append(" " +conversation.getString(R.string.month))
			.append(" " + Conversation.formatTwoDigits(conversation, day))
			.append(" " + conversation.getString(R.string.day_text) + " ");
			message.setDate(builder.toString());
			message.setTime(Conversation.formatTwoDigits(conversation, hour) +
					":" +
					Conversation.formatTwoDigits(conversation, minute) +
					":" + Conversation.formatTwoDigits(conversation, second));
			message.setLocalPath("local");
			message.setRemoteUrl("remote");
			// Direction 1 goes with from set to the local JID; the reply record below uses 0 with
			// from and to swapped.
			message.setDirection(1);
			message.setStatus(TransferState.NONE);
			message.setBody(strText);
			// The shared Weibo client is given the stored token and secret before posting.
			if(Conversation.getRemoteJid(conversation).contains("sina")){
				Weibo weibo = WeiboManager.getInstance().getWeibo();
				weibo.setToken(WeiboManager.getInstance().getToken(),WeiboManager.getInstance().getTokenSecret());
				try {
					// If updateStatus throws, neither record is saved; a toast is shown and the
					// method returns, so the text stays in the field.
					weibo.updateStatus(strText);
					//调用weibo的发表微博方法，发表成功后，则要把输入的信息设置为已发送，
					TransferItem message2 = new TransferItem();
					// The reply record carries the oauth_succeed text and its own timestamp, which
					// is read after the post returns.
					message2.setFrom(Conversation.getRemoteJid(conversation));
					message2.setTo(Conversation.getLocalJid(conversation));
					
					Calendar cal2 = Calendar.getInstance();
					int year2 = cal2.get(Calendar.YEAR);
					int month2 = cal2.get(Calendar.MONTH);
					int day2 = cal2.get(Calendar.DAY_OF_MONTH);
					int hour2 = cal2.get(Calendar.HOUR_OF_DAY);
					int minute2 = cal2.get(Calendar.MINUTE);
					int second2 = cal2.get(Calendar.SECOND);
					StringBuilder builder2 = new StringBuilder();
					builder2.append(" " + year2)
					.append(" " + conversation.getString(R.string.year))
					.append(" " + Conversation.formatTwoDigits(conversation, (month2 + 1)))
					.append(" " +conversation.getString(R.string.month))
					.append(" " + Conversation.formatTwoDigits(conversation, day2))
					.append(" " + conversation.getString(R.string.day_text) + " ");
					message2.setDate(builder2.toString());
					message2.setTime(Conversation.formatTwoDigits(conversation, hour2) +
							":" +
							Conversation.formatTwoDigits(conversation, minute2) +
							":" + Conversation.formatTwoDigits(conversation, second2));
					message2.setMessageType(MessageType.Text);
					message2.setLocalPath("local");
					message2.setRemoteUrl("remote");
					message2.setDirection(0);
					message2.setStatus(TransferState.NONE);
					message2.setBody(conversation.getText(R.string.oauth_succeed).toString());
					//消息要分别存入，是不同用户发过来一样
					Conversation.getMessageStore(conversation).saveRecord(message);
					Conversation.getMessageStore(conversation).saveRecord(message2);
				} catch (WeiboException e) {
					e.printStackTrace();
					ToastUtil.showToast(conversation);
					return;
				}
			}else{
				try {
					// If sendMessage throws, nothing is saved and the text stays in the field for
					// another try.
					Conversation.sendMessage(conversation, message);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(conversation);
					return;
				}
				Conversation.getMessageStore(conversation).saveRecord(message);
			}

			// Clearing and reloading run on both success paths, after the record is stored.
			Conversation.getInputField(conversation).setText("");
			conversation.reloadMessages();
		}
	}
}
