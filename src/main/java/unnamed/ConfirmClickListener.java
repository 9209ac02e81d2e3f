/*
 * Dialog click handler that ignores which button was pressed and always forwards message code 3
 * through the owning controller's target.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SessionController owner;
    
    ConfirmClickListener(final SessionController owner) {
        super();
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.owner.target.sendHandlerMessage(3);
    }
}
