/*
 * Handles the choice in an attachment dialog for a conversation. It always hides the
 * conversation's extra panel. For items 0 and 1 it points the conversation's mediaFile at the
 * pending output path before starting an activity for result.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.melleza.view.Conversation;

import java.io.File;

class FileChooserClickListener implements DialogInterface.OnClickListener{
    final AttachMenuClickListener2 pending;

    FileChooserClickListener(AttachMenuClickListener2 attachMenuPendingObj){
        pending = attachMenuPendingObj;
    }

    public void onClick(DialogInterface dialog, int item){
        Conversation.getExtraPanel(pending.conversation).setVisibility(View.GONE);

        // Item 1 starts a capture intent built by FileIntents for the pending attach type, under
        // requestCode; item 0 starts the pending pick intent under albumRequestCode; any other
        // item only hides the panel.
        switch(item){
        case 1 :
            pending.conversation.mediaFile = new File(pending.outputPath);
            Intent captureIntent = null;

            switch(pending.attachType){
            case Image:
                captureIntent = FileIntents.imageIntent(pending.conversation.mediaFile);
                break;

            case Sound:
                captureIntent = FileIntents.soundIntent(pending.conversation.mediaFile);
                break;

            case Video:
                captureIntent = FileIntents.videoIntent(pending.conversation.mediaFile);
                break;

            default:
                break;
            }

            pending.conversation.startActivityForResult(captureIntent, pending.requestCode);
            break;

        case 0 : 
            pending.conversation.mediaFile = new File(pending.outputPath);
            pending.conversation.startActivityForResult(pending.pickIntent, pending.albumRequestCode);
            break;

        default:
            break;
        }
    }
}
