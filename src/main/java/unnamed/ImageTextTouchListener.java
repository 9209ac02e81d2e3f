/*
 * Shows the ImageText's icon while a finger is down and hides it on release. It returns false so
 * the touch is not consumed and normal click handling still runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import cn.melleza.view.ui.ImageText;

public class ImageTextTouchListener implements View.OnTouchListener{
    final ImageText text;

    public ImageTextTouchListener(ImageText imageText){
        text = imageText;
    }

    public boolean onTouch(View v, MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            ImageText.getIcon(text).setVisibility(View.VISIBLE);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            ImageText.getIcon(text).setVisibility(View.GONE);
        }

        return false;
    }
}
