/*
 * Click handler for the image viewer's share and info controls. Share sends the viewer's current
 * file to an app chooser as a JPEG send intent. Info shows or hides the viewer's info panel and
 * keeps the infoPanelState field in step. Clicks on any other view do nothing.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.melleza.R;
import cn.melleza.media.MyImageSwitcher;

import java.io.File;

public class ImageSwitcherClickListener implements View.OnClickListener {
    final MyImageSwitcher switcher;

    public ImageSwitcherClickListener(MyImageSwitcher myimageswitcher) {
        switcher = myimageswitcher;
    }

    public void onClick(View view) {
        // The two ids are checked one after the other, not as else-if, but a view has one id, so
        // at most one branch runs.
        if (view.getId() == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/jpg");
            // The stream extra is a file Uri built from the path the viewer returns.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MyImageSwitcher.getFilePath(switcher))));
            // createChooser wraps the send intent, so the user picks the target app in a window
            // with this title.
            switcher.startActivity(Intent.createChooser(intent, switcher.getString(R.string.mms_share_window_title)));
        }
        if (view.getId() == R.id.info) {
            // An infoPanelState of 0 means the panel has not been opened yet. The first tap always
            // shows it and sets the count to 1.
            if (switcher.infoPanelState == 0) {
                MyImageSwitcher.getInfoPanel(switcher).setVisibility(View.VISIBLE);
                switcher.infoPanelState = 1;
                return;
            }
            // Later taps toggle the panel. Hiding it resets infoPanelState to 0.
            if (MyImageSwitcher.getInfoPanel(switcher).getVisibility() == View.GONE) {
                MyImageSwitcher.getInfoPanel(switcher).setVisibility(View.VISIBLE);
                return;
            } else {
                MyImageSwitcher.getInfoPanel(switcher).setVisibility(View.GONE);
                switcher.infoPanelState = 0;
                return;
            }
        } else {
            return;
        }
    }
}
