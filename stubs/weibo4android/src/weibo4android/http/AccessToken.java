/*
 * Stand-in of the weibo4android client for running the app here: an access token; its secret and
 * user id are computed from the token.
 */
package weibo4android.http;

import weibo4android.Weibo;

public class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return hash(Weibo.CONSUMER_SECRET, token);
	}

	public long getUserId() {
		return Long.parseLong(token, 16);
	}

	static String hash(String a, String b) {
		return Integer.toHexString((a + "&" + b).hashCode());
	}
}
