package unnamed;

/**
 * Implemented by callers that are told how many bytes of an upload have been written so far.
 */
public interface IdCallback {
	public void onProgress(long bytes);
}
