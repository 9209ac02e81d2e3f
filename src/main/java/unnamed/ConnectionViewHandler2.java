/*
 * Handles messages posted for a connection view. Code 0 schedules a ConnectionStartRunnable after
 * 50 ms, but only while the view's animation is not running. Code 1 inflates a confirmation popup,
 * wires its two buttons to a dismiss listener and an exit listener, and shows it as a dialog. That
 * dialog is kept on the view through static accessors, so the next code 1 message can replace it.
 * Other codes go only to the base Handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.view.ConnectionView;

public class ConnectionViewHandler2 extends Handler {

    final ConnectionView view;

    public ConnectionViewHandler2(final ConnectionView cv) {
        // The no-argument Handler constructor binds this handler to the looper of the thread that
        // creates it, so the dialog work below runs on that thread.
        super();

        this.view = cv;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                // When the animation is running the message is simply consumed; this handler does
                // not repost it, so the start is dropped rather than delayed.
                if (!ConnectionView.getAnimation(this.view).isRunning()) {
                    ConnectionView.getHandler(this.view).postDelayed(new ConnectionStartRunnable(this), 50);
                    break;
                }
                break;

            case 1:
                final LayoutInflater inflater = (LayoutInflater) this.view.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the popup root gets no layout params from a
                // parent and is sized by the dialog's content view.
                final View connectionPopupView = inflater.inflate(R.layout.connection_popup, null);

                final TextView textView = (TextView) connectionPopupView.findViewById(R.id.confimText);
                textView.setText(this.view.getText(R.string.chat_confimation_message));

                final Button confim = (Button) connectionPopupView.findViewById(R.id.confim);
                confim.setText(this.view.getText(R.string.chat_cancal));
                confim.setOnClickListener(new DismissDialogClickListener(this));

                final Button cancal = (Button) connectionPopupView.findViewById(R.id.cancel);
                cancal.setText(this.view.getText(R.string.main_exit));
                cancal.setOnClickListener(new ExitClickListener(this));


                // Each what 1 message dismisses the Dialog stored on the view, builds a new one and
                // stores it in its place.
                if (ConnectionView.getProgressDialog(this.view) != null) {
                    ConnectionView.getProgressDialog(this.view).dismiss();
                }
                ConnectionView.setProgressDialog(this.view,new Dialog(this.view, R.style.DefaultDialog));
                ConnectionView.getProgressDialog(this.view).setContentView(connectionPopupView);
                ConnectionView.getProgressDialog(this.view).show();

                break;
        }
        // Called after the switch for every code, including 0 and 1.
        super.handleMessage(msg);
    }
}
