package unnamed;

/**
 * Implemented by callers that receive a single long id as a result.
 */
public interface IdCallback {
	public void onResult(long id);
}
