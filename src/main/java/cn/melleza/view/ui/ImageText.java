/*
 * Shows a white label, ellipsized at the end, in a frame with an icon layered above it. The icon
 * stays hidden until ImageTextTouchListener shows it on press, and that listener hides it again on
 * release. setIconBackground sets the frame's minimum height to the icon drawable's intrinsic
 * height and the icon's minimum width to the pixel width of the label's current text. The text
 * must therefore be set first, which setTextAndBackground does.
 */
package cn.melleza.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageTextTouchListener;

public class ImageText extends FrameLayout{
    private Context context = null;
    private ImageView icon = null;
    private TextView label = null;
    private int backgroundRes = 0;

    private View.OnTouchListener touchListener = new ImageTextTouchListener(this);

    public ImageText(Context context, AttributeSet attrs){
        super(context, attrs);

        this.context = context;

        setClickable(true);
        setFocusable(true);
        this.setOnTouchListener(touchListener);

        initViews();
    }

    public static ImageView getIcon(ImageText text){
        return text.icon;
    }

    private void initViews(){
        icon = new ImageView(context);
        icon.setPadding(0, 0, 0, 0);
        icon.setVisibility(View.GONE);

        label = new TextView(context);
        label.setPadding(0, 7, 0, 0);
        label.setTextSize(18);
        label.setTextColor(Color.WHITE);
        label.setEllipsize(TextUtils.TruncateAt.END);

        addView(label);
        addView(icon);
    }

    public void setIconBackground(int backgroundID){
        this.backgroundRes = backgroundID;
        icon.setBackgroundResource(backgroundRes);

        this.setMinimumHeight(icon.getBackground().getIntrinsicHeight());
        String text = label.getText().toString();

        // The width comes from measuring the label text with its paint; with no text set yet this
        // is 0, so the icon gets no minimum width.
        icon.setMinimumWidth((int) (label.getPaint().measureText(text)));
    }

    public void setText(String text){
        label.setText(text);
    }

    public void setTextAndBackground(String text, int iconID){
        setText(text);
        setIconBackground(iconID);
    }
}
