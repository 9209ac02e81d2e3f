/*
 * Stand-in of the weibo4android client for running the app here: the error of a refused request.
 */
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
