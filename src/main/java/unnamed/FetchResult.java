/*
 * Carries the outcome of a feed fetch as one public success flag.
 */
package unnamed;

public final class FetchResult {

	/**
	 * Fetch success.
	 */
	public boolean success;

	public FetchResult(boolean success, String responsemsg, int responsecode) {
		this.success = success;
	}

}
