/*
 * Stand-in of the weibo4android client for running the app here: the request token of a sign-in,
 * computed from the consumer key and the callback address, no network.
 */
package weibo4android.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import weibo4android.WeiboException;

public class RequestToken {

	private final String token;
	private final String callbackUrl;

	public RequestToken(String consumerKey, String callbackUrl) {
		this.token = AccessToken.hash(consumerKey, callbackUrl);
		this.callbackUrl = callbackUrl;
	}

	/* The sign-in page; after sign-in it opens callbackUrl?oauth_verifier=... */
	public String getAuthorizationURL() {
		return "http://weibo.example/oauth/authorize?oauth_token=" + token
				+ "&oauth_callback=" + URLEncoder.encode(callbackUrl, StandardCharsets.UTF_8);
	}

	/* The access token for the verifier the sign-in page gave; an empty verifier is refused. */
	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0)
			throw new WeiboException("oauth_verifier missing");
		return new AccessToken(AccessToken.hash(token, verifier));
	}
}
