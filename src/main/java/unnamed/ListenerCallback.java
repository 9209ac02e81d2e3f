package unnamed;

/**
 * A screen that ListenerRegistry tells to refresh when its data changes.
 */
public interface ListenerCallback {
	public void refresh();
}
