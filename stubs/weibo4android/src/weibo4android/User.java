/*
 * Stand-in of the weibo4android client for running the app here: the author of a status.
 */
package weibo4android;

public class User {

	private final String screenName;

	User(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}
}
