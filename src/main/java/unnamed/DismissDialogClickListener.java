/*
 * Dismisses the connection view's progress dialog if one exists, then finishes that view's
 * activity; the null check lets it finish even without a dialog.
 */
package unnamed;

import android.view.View;

import cn.melleza.view.ConnectionView;

class DismissDialogClickListener implements View.OnClickListener {
	final ConnectionViewHandler2 owner;
	DismissDialogClickListener(ConnectionViewHandler2 p_owner) { 
		owner = p_owner;
	}
	public void onClick(View view) {
		if(ConnectionView.getProgressDialog(owner.view) != null) {
			ConnectionView.getProgressDialog(owner.view).dismiss();
		}
		owner.view.finish();
	}
}
