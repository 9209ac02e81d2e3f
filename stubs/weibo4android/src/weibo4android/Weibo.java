/*
 * Stand-in of the weibo4android client for running the app here: an in-process sign-in and
 * microblog service, no network. Tokens are computed from their inputs; a posted status is kept in
 * memory and given back by the timeline of the same access token.
 */
package weibo4android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {

	public static final String CONSUMER_KEY = "melleza-consumer-key";
	public static final String CONSUMER_SECRET = "melleza-consumer-secret";

	/* statuses posted, newest first, by access token */
	private static final Map<String, List<Status>> timelines = new HashMap<String, List<Status>>();

	private String token;
	private String tokenSecret;

	/* The request token and authorization address for this consumer and callback. */
	public RequestToken getOAuthRequestToken(String callbackUrl) {
		return new RequestToken(CONSUMER_KEY, callbackUrl);
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void updateStatus(String text) throws WeiboException {
		Status status = new Status(signedInUser(), text);
		List<Status> timeline = timelines.get(token);
		if (timeline == null) {
			timeline = new ArrayList<Status>();
			timelines.put(token, timeline);
		}
		timeline.add(0, status);
	}

	public List<Status> getFriendsTimeline() throws WeiboException {
		signedInUser();
		List<Status> timeline = timelines.get(token);
		return timeline == null ? new ArrayList<Status>() : new ArrayList<Status>(timeline);
	}

	/* A token pair is valid when the secret is the one issued with the token. */
	private User signedInUser() throws WeiboException {
		if (token == null || !new AccessToken(token).getTokenSecret().equals(tokenSecret))
			throw new WeiboException("token not authorized: " + token);
		return new User("user" + new AccessToken(token).getUserId());
	}
}
