/*
 * Shows a chooser dialog for attaching an image, sound or video to the conversation. For the
 * attach type given at construction, onClick sets the MIME type, a destination file on external
 * storage, a content-picking intent and two request codes in package-visible fields. It then
 * builds an AlertDialog whose item clicks go to a FileChooserClickListener that receives this
 * listener, so it can read those fields. When storage is not mounted, the path comes back null and
 * an error dialog is shown instead of the chooser.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cn.melleza.R;
import cn.melleza.view.Conversation;

public class AttachMenuClickListener2 implements View.OnClickListener {

    /**
     * Each option list has two labels from the conversation's strings: entry 0 is the album or
     * selection choice and entry 1 the camera choice.
     */
    private final CharSequence[] imageOptions;
    private final CharSequence[] videoOptions;
    private final CharSequence[] soundOptions;

    private String mimeType;
    /**
     * requestCode is used for the capture option and albumRequestCode for the picking option; both
     * hold SelectType ordinals.
     */
    int requestCode;
    MessageType attachType;
    int albumRequestCode;
    String outputPath;
    Intent pickIntent;

    final Conversation conversation;

    public AttachMenuClickListener2(Conversation conversation, MessageType attachType) {
        this.conversation = conversation;
        this.imageOptions = new CharSequence[] { conversation.getString(R.string.pic_album), conversation.getString(R.string.pic_camera) };
        this.videoOptions = new CharSequence[] { conversation.getString(R.string.video_camera), conversation.getString(R.string.pic_camera) };
        this.soundOptions = new CharSequence[] { conversation.getString(R.string.select_sound), conversation.getString(R.string.pic_camera) };
        this.attachType = attachType;
    }

    @Override
    public void onClick(View view) {
        // items stays null and iconRes becomes 0 for any other attach type, so the dialog then
        // shows a title with no items and no icon.
        CharSequence[] items = null;
        int iconRes;
        switch (this.attachType) {
        case Image:
            mimeType = "image/*";
            items = imageOptions;
    		// MediaPaths returns null only when external storage is not mounted; returning here
    		// skips the dialog entirely.
    		outputPath = MediaPaths.buildImagePath(Conversation.getRemoteJid(conversation));
            if (outputPath == null) {
            	Conversation.showErrorDialog(conversation, R.string.err_sdcard_unmounted);
            	return;
            }
            pickIntent = FileIntents.getContentIntent(mimeType);
            requestCode = SelectType.SELECT_IMAGE_CAMERA.ordinal();
            albumRequestCode = SelectType.SELECT_IMAGE_ALBUMS.ordinal();
            iconRes = R.drawable.ic_dialog_image;
            break;
        case Sound:
            mimeType = "audio/amr";
            items = soundOptions;
    		outputPath = MediaPaths.buildSoundPath(Conversation.getRemoteJid(conversation));
            if (outputPath == null) {
            	Conversation.showErrorDialog(conversation, R.string.err_sdcard_unmounted);
            	return;
            }
            pickIntent = FileIntents.getContentIntent(mimeType);
            requestCode = SelectType.SELECT_AUDIO_RECODER.ordinal();
            albumRequestCode = SelectType.SELECT_AUDIO_ALBUMS.ordinal();
            iconRes = R.drawable.ic_dialog_audio;
            break;
        case Video:
            mimeType = "video/*";
            items = videoOptions;
    		outputPath = MediaPaths.buildVideoPath(Conversation.getRemoteJid(conversation));
            if (outputPath == null) {
            	Conversation.showErrorDialog(conversation, R.string.err_sdcard_unmounted);
            	return;
            }
            pickIntent = FileIntents.getContentIntent(mimeType);
            requestCode = SelectType.SELECT_VIDEO_CAMERA.ordinal();
            albumRequestCode = SelectType.SELECT_VIDEO_ALBUMS.ordinal();
            iconRes = R.drawable.ic_dialog_video;
            break;
        default:
            iconRes = 0;
            break;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.conversation);
        // NoOpDialogListener2 does nothing, so this "cancel" button only closes the dialog.
        dialogBuilder.setPositiveButton(R.string.cancel, new NoOpDialogListener2(conversation));
        dialogBuilder.setTitle(R.string.chooser_title1);
        dialogBuilder.setIcon(iconRes);
        dialogBuilder.setItems(items, new FileChooserClickListener(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
