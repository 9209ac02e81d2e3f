package unnamed;

import android.view.View;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.view.OAuthActivity;

import java.util.List;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;

public class TimelineClickListener implements View.OnClickListener{
	final OAuthActivity activity;

	public TimelineClickListener(OAuthActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Fetches the friends timeline with the stored token on its own thread and writes one line per
	 * status into oauth_logs on the UI thread. A failed request only prints the stack trace and
	 * leaves the view unchanged.
	 */
	public void onClick(View view) {
		final Weibo weibo = WeiboManager.getInstance().getWeibo();
		weibo.setToken(WeiboManager.getInstance().getToken(),WeiboManager.getInstance().getTokenSecret());
		new Thread() {
			public void run() {
				try {
					List<Status> statusList = weibo.getFriendsTimeline();
					StringBuilder builder = new StringBuilder();
					for(Status status : statusList){
						builder.append(status.getUser().getScreenName()+"\u951f\ufffd"+status.getText()+"\n");
					}
					final String logs = builder.toString();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							((TextView)activity.findViewById(R.id.oauth_logs)).setText(logs);
						}
					});
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
