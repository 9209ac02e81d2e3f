/*
 * Toggles the conversation's extra panel on each click, first hiding the attach panel if it is
 * showing. It then points the video, voice and camera buttons at listeners for the matching
 * message type.
 */
package unnamed;

import android.view.View;

import cn.melleza.view.Conversation;

public class AttachMenuClickListener implements View.OnClickListener{
	final Conversation conversation;

	public AttachMenuClickListener(Conversation conversation) {
		this.conversation = conversation;
	}
	
	public void onClick(View view) {
		if (Conversation.getAttachPanel(conversation).getVisibility() == View.VISIBLE) {
			Conversation.getAttachPanel(conversation).setVisibility(View.GONE);
		}
		if (Conversation.getExtraPanel(conversation).getVisibility() == View.GONE) {
			Conversation.getExtraPanel(conversation).setVisibility(View.VISIBLE);
		} else {
			Conversation.getExtraPanel(conversation).setVisibility(View.GONE);
		}
		// Each click replaces the earlier listener with a new one bound to Video, Sound or Image.
		Conversation.getVideoButton(conversation).setOnClickListener
		(new AttachMenuClickListener2(conversation,MessageType.Video));

		Conversation.getVoiceButton(conversation).setOnClickListener
		(new AttachMenuClickListener2(conversation,MessageType.Sound));

		Conversation.getCameraButton(conversation).setOnClickListener
		(new AttachMenuClickListener2(conversation,MessageType.Image));

	}
}
