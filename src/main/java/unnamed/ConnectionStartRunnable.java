/*
 * Starts the animation of the owning handler's connection view when run.
 */
package unnamed;

import cn.melleza.view.ConnectionView;

class ConnectionStartRunnable implements Runnable {
	final ConnectionViewHandler2 owner;
	ConnectionStartRunnable(ConnectionViewHandler2 p_owner) {
		owner = p_owner;

	}
	public void run() {
		ConnectionView.getAnimation(owner.view).start();
	}
}
