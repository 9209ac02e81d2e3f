/*
 * Opens a media message's local file with a viewer that fits its type. Images go to an in-app
 * image switcher with time, date, sender and weekday extras, and sounds and videos go to intents
 * built by FileIntents. When the file is missing, or the type has no viewer, a message naming the
 * file's folder is shown instead. The storage state checked first is the one captured at
 * construction.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.media.MyImageSwitcher;
import cn.melleza.view.Conversation;

import java.io.File;

class MediaOpenClickListener implements View.OnClickListener {

	final String storageState;
	final TransferItem message;
	final MessageAdapter holder;

	MediaOpenClickListener(MessageAdapter holder, String state,
			TransferItem message) {
		this.holder = holder;
		this.storageState = state;
		this.message = message;
	}

	@Override
	public void onClick(View view) {

		if (storageState.equals(Environment.MEDIA_MOUNTED) == false) {
			Conversation.showErrorDialog(holder.conversation, R.string.err_sdcard_unmounted);
			return;
		}

		String path = message.getLocalPath();
		Intent intent = null;
		// Saves the list's selected position in a static field on Conversation before another
		// screen may open.
		Conversation.sCounter = Conversation.getMessageList(holder.conversation).getSelectedItemPosition();
		switch (message.getMessageType()) {
		case Image:
			intent = new Intent(holder.conversation, MyImageSwitcher.class);
			String record_time = message.getTime();
			String record_date = message.getDate();
			// Takes the first 11 characters of the sender; a sender shorter than that throws
			// StringIndexOutOfBoundsException.
			String record_host = message.getFrom().substring(0, 11);
			String record_weeks = Conversation.getWeekdayName(record_date);
			Bundle bundle = new Bundle();
			bundle.putString("file_path", path);
			bundle.putString("record_time", record_time);
			bundle.putString("record_date", record_date);
			bundle.putString("record_host", record_host);
			bundle.putString("record_weeks", record_weeks);
			intent.putExtras(bundle);
			break;
		case Sound:
			intent = FileIntents.getAudioFileIntent(path);
			break;
		case Video:
			intent = FileIntents.getVideoFileIntent(path);
			break;
		default:
			break;
		}
		File file = new File(path);
		String res;
		// Keeps the folder with its trailing slash: "/sd/a/b.jpg" gives "/sd/a/".
		String firstPath = path.substring(0, path.lastIndexOf("/") + 1);
		res = "" + holder.conversation.getString(R.string.open_failed_has_send_tosdcard)
				+ firstPath
				+ holder.conversation.getString(R.string.open_failed_has_send_tosdcard1);

		// A null intent means the type was not image, sound or video, so only the message is
		// shown.
		if (intent != null) {

			if (!file.exists()) {
				Toast.makeText(holder.conversation, res, Toast.LENGTH_LONG)
						.show();
			} else
				holder.conversation.startActivity(intent);
		} else {
			holder.conversation.showToast(res);
		}

	}
}
