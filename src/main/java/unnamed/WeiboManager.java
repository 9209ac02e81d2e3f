/*
 * Process-wide singleton holding the Weibo client and the OAuth tokens for one login.
 * setRequestToken keeps the token from the authorization step. setAccessToken keeps the final
 * token and copies its token and secret strings for getToken and getTokenSecret. The client is
 * created on the first getWeibo call and then reused.
 */
package unnamed;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class WeiboManager {
	/* 类变量，用来获取weibo实例 */
	private static Weibo weibo = null;
	
	/* 声明一个Singleton对象 */
	private static WeiboManager instance = null;
	
	
	/* 变量，在完成认证后将返回的令牌 */
	private AccessToken accessToken;
	
	/* 变量，认证用的RequestToken */
	private RequestToken requestToken;

	private String token;
	private String tokenSecret;
	
	/**
	 * 将构造函数声明为私有 不允许直接使用来实例化对象
	 */
	private WeiboManager() {
	}
	
	/**
	 * 获取WeiboManager实例，如不存在 则创建，如存在 则直接返回该实例
	 * 
	 * @return WeiboManager
	 */
	public static synchronized WeiboManager getInstance() {
		// Synchronized so concurrent first calls still create only one instance.
		if (instance == null)
			instance = new WeiboManager();
		return instance;
	}
	
	/* SET AccessToken */
	public void setAccessToken(AccessToken accessToken) {
		//access_token
		this.accessToken = accessToken;
		// A null accessToken throws NullPointerException here, after the field has already been
		// set.
		this.token = accessToken.getToken();
		this.tokenSecret = accessToken.getTokenSecret();
	}
	
	/* SET RequestToken */
	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}
	
	/**
	 * 获取Weibo实例， 如WeiboManager内的weibo不存在，会创建该对象，
	 * 如已存在，则直接返回该对象
	 * 
	 * @return Weibo
	 */
	public Weibo getWeibo() {
		// Static, so every caller shares the same client.
		if (weibo == null)
			weibo = new Weibo();
		return weibo;
	}
	
	public RequestToken getRequestToken() {
		return this.requestToken;
	}
	
	public String getToken() {
		return this.token;
	}
	
	public String getTokenSecret() {
		return this.tokenSecret;
	}
	
}
