package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.BuddyList;

/**
 * Handler of BuddyList, built in its constructor, so the codes posted by listener and worker
 * threads are acted on in the UI thread. Code 0 redraws the list, 1 shows the sync progress, 3
 * closes it, 4 and 6 close it and report why the upload could not go on, 5 answers the
 * phone-contacts-update menu and 7 tells that a group change failed on the server.
 */
public class SessionController extends Handler {
	final BuddyList target;

	public SessionController(BuddyList buddyList) {
		target = buddyList;
	}

	private void dismissProgressDialog() {
		if (BuddyList.getProgressDialog(target) != null) {
			BuddyList.getProgressDialog(target).dismiss();
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			BuddyList.getBuddyAdapter(target).notifyDataSetChanged();
			break;

		case 1:
			BuddyList.setProgressDialog(target, ProgressDialog.show(target, null,
					target.getText(R.string.contacts_syncing)));
			break;

		case 3:
			dismissProgressDialog();
			break;

		case 4:
			dismissProgressDialog();
			BuddyList.showAlert(target, R.string.no_service);
			break;

		case 5:
			new AlertDialog.Builder(target)
					.setTitle(R.string.tip)
					.setMessage(R.string.phone_contacts_update_tip)
					.setPositiveButton(R.string.Button_OK, new ConfirmClickListener(this))
					.show();
			break;

		case 6:
			dismissProgressDialog();
			BuddyList.showLogoutDialog(target);
			break;

		case 7:
			Toast.makeText(target, R.string.group_change_failed, Toast.LENGTH_SHORT).show();
			break;
		}
		super.handleMessage(message);
	}
}
