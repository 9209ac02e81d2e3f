package cn.melleza.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.melleza.R;

import unnamed.TimelineClickListener;
import unnamed.WeiboManager;

import weibo4android.http.RequestToken;

/**
 * Links a Weibo account: the authorize button opens the sign-in page, whose callback opens
 * Conversation; the timeline button writes the friends timeline into oauth_logs.
 */
public class OAuthActivity extends Activity implements View.OnClickListener {

	/* 授权后回调的地址，由Conversation的intent-filter接收 */
	private static final String CALLBACK_URL = "melleza://OAuthActivityCallback";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.oauth);

		findViewById(R.id.oauth_authorize).setOnClickListener(this);
		findViewById(R.id.oauth_timeline).setOnClickListener(new TimelineClickListener(this));
	}

	/**
	 * Gets a request token for the callback, keeps it for Conversation's callback branch, and
	 * sends the user to its authorization address.
	 */
	public void onClick(View view) {
		RequestToken requestToken = WeiboManager.getInstance().getWeibo()
				.getOAuthRequestToken(CALLBACK_URL);
		WeiboManager.getInstance().setRequestToken(requestToken);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
	}
}
