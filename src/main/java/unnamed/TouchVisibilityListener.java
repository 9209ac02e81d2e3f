package unnamed;

import android.view.MotionEvent;
import android.view.View;

import cn.melleza.view.ui.ImageButtonBackground;

public class TouchVisibilityListener implements View.OnTouchListener {

    final ImageButtonBackground background;
    
    public TouchVisibilityListener(final ImageButtonBackground background) {
        super();
        this.background = background;
    }

    /**
     * Shows the overlay on press and hides it on release or cancel. Returns false so the view still
     * gets its normal touch and click handling.
     */
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ImageButtonBackground.getOverlayImage(this.background).setVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            ImageButtonBackground.getOverlayImage(this.background).setVisibility(View.GONE);
        }
        return false;
    }
}
