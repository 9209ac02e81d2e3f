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

/**
 * Sends the text in the compose field either as a status update through the Weibo client or as a
 * chat message, stores the result, then clears the field and reloads the list.
 */
public class SendMessageClickListener implements View.OnClickListener{
	final Conversation conversation;
	public SendMessageClickListener(Conversation conversation) {
		this.conversation = conversation;
	}
	
	public void onClick(final View view) {
		Log.e("Corvex-OnClickListener", "onClick isLogin"+ Engine.getInstance().isLoggedIn());
		// Without a login nothing is sent or stored; the user only sees a toast.
		if( ! Engine.getInstance().isLoggedIn() ){
			Toast.makeText(conversation, R.string.login_please, Toast.LENGTH_SHORT).show();
			return;
		}

		// The input field is looked up again on every click before it is read.
		Conversation.setInputField(conversation, (EditText) conversation.findViewById(R.id.composeText));
		if (Conversation.getExtraPanel(conversation).getVisibility() == View.VISIBLE) {
			Conversation.getExtraPanel(conversation).setVisibility(View.GONE);
		}
		// Copies the whole text into a String; an empty field sends, stores and clears nothing.
		String strText = Conversation.getInputField(conversation).getText().subSequence
		(0, Conversation.getInputField(conversation).getText().length()).toString();
		if (!strText.equals("")) {
			ChatMessage message = new ChatMessage();
			message.setFrom(Conversation.getLocalJid(conversation));
			message.setTo(Conversation.getRemoteJid(conversation));
			message.setType(ContentType.Text);

			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so one is added below before padding: March is read
			// as 2 and stored as 3.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			StringBuilder builder = new StringBuilder();
			// The date text is year, month and day, each followed by its localized unit string,
			// all separated by spaces, with a space at both ends.
			builder
			.append(" " + year)
			.append(" " + conversation.getString(R.string.year))
			.append(" " + Conversation.padTwoDigitsFor(conversation, (month + 1)))
			.append(" " +conversation.getString(R.string.month))
			.append(" " + Conversation.padTwoDigitsFor(conversation, day))
			.append(" " + conversation.getString(R.string.day_text) + " ");
			message.setDate(builder.toString());
			message.setTime(Conversation.padTwoDigitsFor(conversation, hour) +
					":" +
					Conversation.padTwoDigitsFor(conversation, minute) +
					":" + Conversation.padTwoDigitsFor(conversation, second));
			message.setFromLabel("local");
			message.setToLabel("remote");
			// Direction 1 is used for this local-to-remote record and 0 for the record addressed
			// back to the local user.
			message.setDirection(1);
			message.setFlag(MessageFlag.NONE);
			message.setContent(strText);
			// A remote JID containing "sina" sends the text as a status update instead of over the
			// chat connection.
			if(Conversation.getRemoteJid(conversation).contains("sina")){
				Weibo weibo = WeiboManager.getInstance().getWeibo();
				weibo.setToken(WeiboManager.getInstance().getToken(),WeiboManager.getInstance().getTokenSecret());
				try {
					// If updateStatus throws, neither record is saved, but the field is still
					// cleared and the list reloaded below.
					weibo.updateStatus(strText);
					//调用weibo的发表微博方法，发表成功后，则要把输入的信息设置为已发送，
					ChatMessage message2 = new ChatMessage();
					// The second record goes from the remote JID back to the local one and carries
					// the oauth_succeed string instead of the typed text.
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
					.append(" " + Conversation.padTwoDigitsFor(conversation, (month2 + 1)))
					.append(" " +conversation.getString(R.string.month))
					.append(" " + Conversation.padTwoDigitsFor(conversation, day2))
					.append(" " + conversation.getString(R.string.day_text) + " ");
					message2.setDate(builder2.toString());
					message2.setTime(Conversation.padTwoDigitsFor(conversation, hour2) +
							":" +
							Conversation.padTwoDigitsFor(conversation, minute2) +
							":" + Conversation.padTwoDigitsFor(conversation, second2));
					message2.setType(ContentType.Text);
					message2.setFromLabel("local");
					message2.setToLabel("remote");
					message2.setDirection(0);
					message2.setFlag(MessageFlag.NONE);
					message2.setContent(conversation.getText(R.string.oauth_succeed).toString());
					//消息要分别存入，是不同用户发过来一样
					Conversation.getMessageStore(conversation).saveChatRecord(message);
					Conversation.getMessageStore(conversation).saveChatRecord(message2);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}else{
				try {
					// If sending fails, a toast is shown and the method returns before saving, so
					// the text stays in the field.
					Conversation.sendMessage(conversation, message);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(conversation);
					return;
				}
				Conversation.getMessageStore(conversation).saveChatRecord(message);
			}

			// Clearing and reloading run for both routes.
			Conversation.getInputField(conversation).setText("");
			conversation.reloadMessages();
		}
	}
}
