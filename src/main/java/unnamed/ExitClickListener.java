/*
 * Ends the whole app process on click by killing its own process id, skipping normal activity
 * shutdown.
 */
package unnamed;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	final ConnectionViewHandler2 owner;
	ExitClickListener(ConnectionViewHandler2 p_owner) { 
		owner = p_owner;
	}
	
	public void onClick(View view) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
