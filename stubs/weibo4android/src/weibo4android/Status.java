/*
 * Stand-in of the weibo4android client for running the app here: one posted status.
 */
package weibo4android;

public class Status {

	private final User user;
	private final String text;

	Status(User user, String text) {
		this.user = user;
		this.text = text;
	}

	public User getUser() {
		return user;
	}

	public String getText() {
		return text;
	}
}
