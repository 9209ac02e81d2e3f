/*
 * Builds a clickable, focusable frame that stacks two image views created from the frame's own XML
 * attributes: an overlay that starts hidden and a base image drawn above it. The constructor
 * attaches a TouchVisibilityListener to the frame. The static getters hand the overlay and the
 * host context to listener classes that cannot reach the private fields. setBackgrounds must be
 * called after construction; it gives both images their drawables, sizes the overlay to the base
 * drawable and attaches a ShowActivityClickListener to the base image.
 */
package cn.melleza.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.ShowActivityClickListener;
import unnamed.TouchVisibilityListener;

public class ImageButtonBackground extends FrameLayout{
    private ImageView overlayImage = null;
    private ImageView baseImage = null;
    private Context context = null;
    private AttributeSet attrs = null;
    /**
     * This initializer runs after super() returns but before the constructor body, so the listener
     * receives this frame before its child views exist.
     */
    private View.OnTouchListener touchListener = new TouchVisibilityListener(this);

    public ImageButtonBackground(Context context, AttributeSet attrs){
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        this.setClickable(true);
        this.setFocusable(true);

        bindTouchListener();
        initViews();
    }

    public static ImageView getOverlayImage(ImageButtonBackground background){
        return background.overlayImage;
    }

    private void bindTouchListener(){
        this.setOnTouchListener(this.touchListener);
    }

    public static Context getHostContext(ImageButtonBackground background){
        return background.context;
    }

    private void initViews(){
        baseImage = new ImageView(context, attrs);
        baseImage.setPadding(0, 0, 0, 0);

        overlayImage = new ImageView(context, attrs);
        overlayImage.setVisibility(View.GONE);
        addView(overlayImage);
        addView(baseImage);
    }

    public void setBackgrounds(int overlayBackgroundID, int baseBackgroundID){
        if(this.baseImage == null && this.overlayImage == null){
            try{
                throw new Exception("请初始化后进行操作。");
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        baseImage.setBackgroundResource(baseBackgroundID);
        overlayImage.setBackgroundResource(overlayBackgroundID);

        overlayImage.setMinimumHeight(baseImage.getBackground().getMinimumHeight());
        overlayImage.setMinimumWidth(baseImage.getBackground().getMinimumWidth());

        baseImage.setOnClickListener(new ShowActivityClickListener(this));
    }
}
