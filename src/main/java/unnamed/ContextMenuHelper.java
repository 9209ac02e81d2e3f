package unnamed;

import cn.melleza.view.BuddyList;

/**
 * Built by BuddyList.initContent beside the list's context menu, which BuddyList itself fills and
 * handles.
 */
public class ContextMenuHelper {
	final BuddyList buddyList;

	public ContextMenuHelper(BuddyList buddyList) {
		this.buddyList = buddyList;
	}
}
