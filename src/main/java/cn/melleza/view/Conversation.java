/*
 * Runs one chat screen with a single remote contact. It learns the contact either from an OAuth
 * callback URI or from intent extras, loads the stored history through the shared MessageProvider,
 * and registers itself as a listener whose refresh() callback reloads the list on a background
 * thread. Text goes out over a Smack Chat through sendChatMessage, while onActivityResult turns
 * picked or captured media into a TransferItem, saves it and, when logged in, hands its id to
 * ConversationTransferTask. Helper objects built with this activity reach its private state
 * through the static accessors. onCreate must run readIntentExtras before initViews, because both
 * the chat and the history query use remoteJid.
 */
package cn.melleza.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import unnamed.MessageProvider;
import unnamed.ListenerCallback;
import unnamed.TransferItem;
import unnamed.ContactInfo;
import unnamed.ImageUtils;
import unnamed.SelectType;
import unnamed.MessageAdapter;
import unnamed.TransferState;
import unnamed.MessageType;
import unnamed.Engine;
import unnamed.DismissClickListener;
import unnamed.ConversationRefresher;
import unnamed.EmptyClickListener;
import unnamed.EmptyItemClickListener;
import unnamed.SendMessageClickListener;
import unnamed.ConversationHandler;
import unnamed.AttachMenuClickListener;
import unnamed.XmppConnectionProvider;
import unnamed.MessageStore;
import unnamed.ImageGridAdapter;
import unnamed.ConversationTransferTask;
import unnamed.WeiboManager;
import unnamed.NoOpDialogListener2;
import unnamed.MediaPaths;

import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Implements ListenerCallback so the message store can call refresh(), and OnItemLongClickListener
 * for long presses on the list rows.
 */
public class Conversation extends ListActivity implements ListenerCallback,
		AdapterView.OnItemLongClickListener {

	// UI
	private Dialog sDialog;
	private Button sendButton;
	private EditText inputField;
	private Chat chat;
	/**
	 * Shared store singleton; its messages list is indexed by list row position in the
	 * context-menu handlers.
	 */
	private MessageProvider messageStore;
	private ImageButton attachButton;
	private ImageButton cameraButton, videoButton, voiceButton;
	private GridView emotionGrid;

	/**
	 * Shows the display name chosen in readIntentExtras, after its fallbacks are applied.
	 */
	private TextView titleView;
	private TextView statusView;
	private ImageView statusIcon;

	/**
	 * Built in initViews from the saved login name plus the fixed domain.
	 */
	private String localJid = null; // local jid
	private String remoteJid = null; // remote jid
	/**
	 * Filled from the extras, or from the OAuth branch, in readIntentExtras; an empty value
	 * triggers the fallback there.
	 */
	private String displayName = null;
	private String nickname = null;
	/**
	 * Only the exact value "unavailable" selects the offline icon and text; null or any other
	 * value shows available.
	 */
	private String presence = null;
	private RelativeLayout attachPanel;
	private RelativeLayout extraPanel;
	private ListView messageList;
	private MessageAdapter adapter;
	/**
	 * Rebuilt on every collectOverlayViews call and holds the preview and text views of the layout
	 * passed in.
	 */
	private ArrayList overlayViews = null;// 覆盖视图

	/**
	 * Created during construction with this activity, before onCreate runs, and handed out through
	 * getHandler.
	 */
	private Handler handler = new ConversationHandler(this);

	int state = 0;

	public static int sCounter = 0;
	public static int sMode = 0;
	public static int sLastMode;
	public static String sLastMessage = "";
	/**
	 * Target file for media. The album-picture and camera-picture branches of onActivityResult
	 * create and write it, so it must already point at a writable path when those results arrive;
	 * the camera-video and recorder branches replace it with the moved file.
	 */
	public File mediaFile;

	/**
	 * The application context, set when a Conversation is created; getWeekdayName depends on it
	 * being set.
	 */
	public static Context sContext; // global context for this class

	/**
	 * These static accessors let code holding only a Conversation reach private fields; they
	 * return the live references, not copies.
	 */
	public static MessageProvider getMessageStore(Conversation conversation) {
		return conversation.messageStore;
	}

	/**
	 * Replaces the input field reference and returns the same view, so a caller can assign and use
	 * it in one expression.
	 */
	public static EditText setInputField(Conversation conversation,
			EditText field) {
		conversation.inputField = field;
		return field;
	}

	public static void showErrorDialog(Conversation conversation, int textId) {
		conversation.showErrorDialogById(textId);
	}

	public static void collectOverlays(Conversation conversation, View layout) {
		conversation.collectOverlayViews(layout);
	}

	/**
	 * Lets helper code send an item through the same path as this activity, with its from, to and
	 * body filled.
	 */
	public static void sendMessage(Conversation conversation,
			TransferItem message) {
		conversation.sendChatMessage(message);
	}

	public static MessageAdapter getAdapter(Conversation conversation) {
		return conversation.adapter;
	}

	public static String formatTwoDigits(Conversation conversation, int value) {
		return conversation.padTwoDigits(value);
	}

	public static ListView getMessageList(Conversation conversation) {
		return conversation.messageList;
	}

	public static RelativeLayout getAttachPanel(Conversation conversation) {
		return conversation.attachPanel;
	}

	public static RelativeLayout getExtraPanel(Conversation conversation) {
		return conversation.extraPanel;
	}

	public static ImageButton getVideoButton(Conversation conversation) {
		return conversation.videoButton;
	}

	public static ImageButton getVoiceButton(Conversation conversation) {
		return conversation.voiceButton;
	}

	public static ImageButton getCameraButton(Conversation conversation) {
		return conversation.cameraButton;
	}

	public static String getRemoteJid(Conversation conversation) {
		return conversation.remoteJid;
	}

	public static Handler getHandler(Conversation conversation) {
		return conversation.handler;
	}

	public static EditText getInputField(Conversation conversation) {
		return conversation.inputField;
	}

	public static String getLocalJid(Conversation conversation) {
		return conversation.localJid;
	}

	public static Dialog getDialog(Conversation conversation) {
		return conversation.sDialog;
	}

	/**
	 * 指定XML布局中的视觉元素。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Ensure chat connection is established
		if (XmppConnectionProvider.getInstance().getConnection() == null) {
			// Logs in only when no connection exists yet; initViews later asks that connection for
			// a chat manager for this contact.
			Engine.getInstance().login();
		}

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		sContext = getApplicationContext();

		setContentView(R.layout.chatarea);

		getListView().setOnItemLongClickListener(this);

		// readIntentExtras calls finish() when the OAuth exchange fails; initViews is then skipped
		// because remoteJid was never set.
		readIntentExtras();
		if (!isFinishing()) {
			initViews();
		}

	}

	/**
	 * 读取Intent中携带的数据。
	 */
	private void readIntentExtras() {

		// A data URI marks the return from the Weibo OAuth page: its oauth_verifier and the
		// request token kept by WeiboManager are traded for an access token, which is stored and
		// saved as an account.
		Uri uri = getIntent().getData();
		if (uri != null) {

			try {

				RequestToken requestToken = WeiboManager.getInstance()
						.getRequestToken();

				String oauthverifier = uri.getQueryParameter("oauth_verifier");

				AccessToken accessToken = requestToken
						.getAccessToken(oauthverifier);

				WeiboManager.getInstance().setAccessToken(accessToken);

				// The account is stored as a ContactInfo.
				ContactInfo user = new ContactInfo();

				user.setName("sina");
				user.setUserId(String.valueOf(accessToken.getUserId()));
				user.setToken(accessToken.getToken());
				user.setTokenSecret(accessToken.getTokenSecret());

				MessageStore messageStore = MessageStore.getInstance();
				messageStore.saveWeiboAccount(user);

				// Gives a remoteJid of the form "sina:<userId>", e.g. "sina:12345". If
				// WeiboException is thrown, the screen closes without a chat.
				this.remoteJid = user.getName() + ":" + user.getUserId();
				this.displayName = getText(R.string.ui_friend).toString();
				this.nickname = getText(R.string.ui_friend).toString();
				this.presence = "available";

			} catch (WeiboException e) {

				e.printStackTrace();
				finish();
				return;
			}

		} else {

			Bundle bundle = getIntent().getExtras();
			// Otherwise the contact comes from the extras jid, name, nickname and presence, any of
			// which may be absent and so null.
			this.remoteJid = bundle.getString("jid");
			this.displayName = bundle.getString("name");
			this.nickname = bundle.getString("nickname");
			this.presence = bundle.getString("presence");

		}

		titleView = (TextView) findViewById(R.id.stamp);
		if (nickname == null || nickname.equals("")) {
			if (displayName == null || displayName.equals(""))
				displayName = remoteJid.substring(0,
						remoteJid.indexOf("@chat.example"));
			nickname = displayName;
		}
		titleView.setText(displayName);

		statusIcon = (ImageView) findViewById(R.id.convIcon);
		statusView = (TextView) findViewById(R.id.statusText);

		if (presence != null && presence.equals("unavailable")) {
			statusIcon.setBackgroundResource(R.drawable.unavailable);
			statusView.setText(R.string.presence_unavailable);
		} else {
			statusIcon.setBackgroundResource(R.drawable.available);
			statusView.setText(R.string.presence_available);

		}

	}

	/**
	 * Needs remoteJid from readIntentExtras, then wires the store, message list, send button,
	 * chat, emotion grid and panels in that order.
	 */
	private void initViews() {
		// jid
		SharedPreferences settings = getSharedPreferences("login_configs", Context.MODE_PRIVATE);
		// With no saved "user" this gives just "@chat.example".
		localJid = settings.getString("user", "") + "@chat.example";
		// message store
		messageStore = MessageProvider.getInstance();
		// Registers for store callbacks, then loads the history of this pair, clears the contact's
		// unread count and cancels the notification.
		messageStore.addListener(this);
		messageStore.loadRecords(localJid, remoteJid);
		messageStore.clearUnread(remoteJid);
		messageStore.cancelNotification();
		// message list
		adapter = new MessageAdapter(this, null);
		messageList = (ListView) findViewById(android.R.id.list);
		messageList.setDivider(null);
		messageList.setAdapter(adapter);
		// Asks the list to show its last row so the newest messages are in view.
		messageList.setSelection(messageList.getCount());
		// The menu built in onCreateContextMenu is offered only for this list view.
		registerForContextMenu(messageList);

		// send button
		sendButton = (Button) findViewById(R.id.sendIMCommand);

		// sendListener is a field initializer, so it is already set here; field initializers run
		// during construction, before onCreate.
		sendButton.setOnClickListener(sendListener);

		// create chat
		chat = XmppConnectionProvider.getInstance().getConnection()
				.getChatManager().createChat(remoteJid, null);

		attachButton = (ImageButton) findViewById(R.id.attachbutton);
		attachButton.setOnClickListener(attachListener);

		initEmotionGrid();
		attachPanel = (RelativeLayout) findViewById(R.id.attachPanel);
		// Both panels start hidden and are exposed through getAttachPanel and getExtraPanel.
		attachPanel.setVisibility(View.GONE);

		// initExtraPanel already assigns extraPanel, so the lookup below sets the same view again.
		initExtraPanel();
		extraPanel = (RelativeLayout) findViewById(R.id.extraPanel);
		extraPanel.setVisibility(View.GONE);

		cameraButton = (ImageButton) findViewById(R.id.cameraCommand);
		voiceButton = (ImageButton) findViewById(R.id.voiceCommand);
		videoButton = (ImageButton) findViewById(R.id.videoCommand);

	}

	/**
	 * 初始化表情板及表情的事件侦听。
	 */
	private void initEmotionGrid() {

		// Fills the grid from ImageGridAdapter and routes taps to gridItemListener, which like the
		// other listener fields is created with this activity at construction time.
		emotionGrid = (GridView) findViewById(R.id.emotionGrid);
		emotionGrid.setAdapter(new ImageGridAdapter(this));
		emotionGrid.setOnItemClickListener(gridItemListener);

	}

	/**
	 * 初始化附属板。
	 */
	private void initExtraPanel() {

		extraPanel = (RelativeLayout) findViewById(R.id.extraPanel);

	}

	/**
	 * 选择按钮的单击事件侦听。
	 */
	private View.OnClickListener attachListener = new AttachMenuClickListener(
			this);

	/**
	 * 表情的单击事件侦听。
	 */
	private AdapterView.OnItemClickListener gridItemListener = new EmptyItemClickListener(
			this);

	/**
	 * 发送资源数据。
	 */
	private void sendChatMessage(TransferItem temp) {
		// 获得数据之后可以封装进message中，发送至服务器转发给好友。
		try {
			// Callers must fill the item's from, to and body.
			Message msg = new Message();
			// Only from, to and body are copied into the packet; media fields of the item are not
			// sent through this path.
			msg.setFrom(temp.getFrom());
			msg.setTo(temp.getTo());
			msg.setBody(temp.getBody());
			// A chat for remoteJid is created anew on each send from the connection current at
			// that moment, replacing the one made in initViews.
			chat = XmppConnectionProvider.getInstance().getConnection()
					.getChatManager().createChat(remoteJid, null);
			chat.sendMessage(msg);

		} catch (XMPPException e) {
			// A failed send is only logged; nothing is retried or shown to the user.
			e.printStackTrace();
		}


	}

	/**
	 * 收集画面上的覆盖层视图。
	 */
	private void collectOverlayViews(View layout) {

		this.overlayViews = new ArrayList();

		overlayViews.add(layout.findViewById(R.id.preview));
		overlayViews.add(layout.findViewById(R.id.text));

	}

	/**
	 * 发送按钮的单击事件侦听。
	 */
	private View.OnClickListener sendListener = new SendMessageClickListener(
			this);

	/**
	 * 格式化时、分、秒保持2位数字显示。
	 */
	private String padTwoDigits(int i) {

		// A one-character number gets a leading zero: 5 becomes "05" and 12 stays "12"; a negative
		// single digit such as -3 already has two characters and stays "-3".
		String s = "" + i;
		if (s.length() == 1) {
			s = "0" + s;
		}

		return s;

	}

	/**
	 * 按给定的日期查询星期名称。
	 */
	public static String getWeekdayName(String sDate) {

		// Parses a string spaced like " yyyy 年 MM 月 dd 日 " and maps its day of week to a name from
		// sContext's resources.
		String weekday = "";

		SimpleDateFormat sdf = new SimpleDateFormat(" yyyy 年 MM 月 dd 日 ");

		Calendar cal = Calendar.getInstance();
		try {
			// If parsing fails the calendar keeps the current time, so today's weekday is
			// returned.
			Date da = sdf.parse(sDate);
			cal.setTime(da);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives 0 for Sunday up to
		// 6 for Saturday, e.g. Wednesday (4) becomes 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

		switch (w) {
			case 1:
				weekday = sContext.getString(R.string.weekday_mon);
				break;
			case 2:
				weekday = sContext.getString(R.string.weekday_tue);
				break;
			case 3:
				weekday = sContext.getString(R.string.weekday_wed);
				break;
			case 4:
				weekday = sContext.getString(R.string.weekday_thu);
				break;
			case 5:
				weekday = sContext.getString(R.string.weekday_fri);
				break;
			case 6:
				weekday = sContext.getString(R.string.weekday_sat);
				break;
			case 0:
				weekday = sContext.getString(R.string.weekday_sun);
				break;
		}

		return weekday;

	}

	/**
	 * 显示提示信息。
	 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示错误提示对话框。
	 */
	private void showErrorDialogById(int textId) {

		// Retrieve layout
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Builds a fresh dialog on each call and stores it in sDialog, replacing any earlier
		// reference; onBackPressed dismisses whatever sDialog holds, and getDialog exposes it.
		View layout = inflater.inflate(R.layout.error, null);
		sDialog = new Dialog(this, R.style.Theme_Dialog);
		sDialog.setContentView(layout);

		// Retrieve message view
		TextView messageView = (TextView) layout.findViewById(R.id.text);
		messageView.setText(this.getText(textId));

		// Retrieve OK button
		Button ok = (Button) layout.findViewById(R.id.okProxyConfig);
		ok.setText(this.getText(R.string.ui_ok));

		ok.setOnClickListener(new DismissClickListener(this));

		sDialog.show();

	}

	/**
	 * 消息更新。
	 */
	@Override
	public void refresh() {
		// Store callback registered in initViews; it only starts a reload.
		reloadMessages();
	}

	public void reloadMessages() {
		// Each call starts its own thread running ConversationRefresher, so overlapping calls run
		// side by side.
		Thread thread = new Thread(new ConversationRefresher(this));
		thread.start();
	}

	/**
	 * Only RESULT_OK results are handled, and the request code is matched against SelectType
	 * ordinals, so the picker must have been started with the ordinal as its request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// 将消息添加到Messagestore对列中，发送消息!
			TransferItem msg = new TransferItem();
			msg.setFrom(localJid);
			msg.setTo(remoteJid);
			msg.setRemoteUrl("");

			// Calendar.MONTH starts at 0, hence j + 1 below, so January gives "01"; the hours are
			// on a 24-hour clock, so 9, 5 and 7 give the time "09:05:07".
			Calendar c = Calendar.getInstance();
			int i = c.get(Calendar.YEAR);
			int j = c.get(Calendar.MONTH);
			int k = c.get(Calendar.DATE);
			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE);
			int s = c.get(Calendar.SECOND);

			msg.setDate(" " + i + " " + getString(R.string.st_y) + " "
					+ this.padTwoDigits(j + 1) + " " + getString(R.string.m)
					+ " " + this.padTwoDigits(k) + " "
					+ getString(R.string.st_d) + " ");
			msg.setTime(this.padTwoDigits(h) + ":" + this.padTwoDigits(m) + ":"
					+ this.padTwoDigits(s));
			msg.setDirection(1);
			msg.setStatus(TransferState.NONE);

			if (requestCode == SelectType.SELECT_IMAGE_ALBUMS.ordinal()) {

				Bitmap bitmap;
				ContentResolver cr = this.getContentResolver();

				try {
					// The file is created empty here and later overwritten with the scaled
					// picture; a failure to create it is only logged.
					mediaFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				Uri mFileUri = data.getData();
				String sFullPath = MediaPaths.getPathFromUri(mFileUri, cr);
				File selectedFile = new File(sFullPath);

				Uri uri = data.getData();
				ContentResolver Con = this.getContentResolver();
				Cursor cursor = Con.query(uri, null, null, null, null);
				// The extension comes from the provider's display name when the query returns a
				// cursor, else from the resolved path; the text after the last dot is lower-cased,
				// so "IMG.JPG" passes.
				if (cursor != null) {
					cursor.moveToFirst();
					String name = cursor.getString(cursor
							.getColumnIndex("_display_name"));
					cursor.close();
					String suffix = name.substring(name.lastIndexOf(".") + 1,
							name.length()).toLowerCase();
					if (!suffix.equals("jpg") && !suffix.equals("jpeg")) {
						showToast(getString(R.string.file_not_correct_albums));
						return;
					}
				} else {
					String name = selectedFile.getName();
					String suffix = name.substring(name.lastIndexOf(".") + 1,
							name.length()).toLowerCase();
					if (!suffix.equals("jpg") && !suffix.equals("jpeg")) {
						showToast(getString(R.string.file_not_correct_albums));
						return;
					}

				}

				int width = ImageUtils.getImageWidth(sFullPath);
				// A file that does not decode as a picture is refused as one of another kind.
				if (width <= 0) {
					showToast(getString(R.string.file_not_correct_albums));
					return;
				}
				// Wide pictures use a sample size of twice width / 800: width 2000 gives 2 and
				// then 4, width 1000 gives 1 and then 2. Narrower pictures use 1, and both results
				// are saved to mediaFile.
				if (width >= 800) {
					int sampleSize = width / 800;
					bitmap = ImageUtils.decodeScaledFile(sampleSize * 2,
							sFullPath, 800);
					ImageUtils.saveBitmapToFile(mediaFile.getPath(), bitmap);
					bitmap.recycle();
				} else {
					bitmap = ImageUtils.decodeScaledFile(1, sFullPath, 800);
					ImageUtils.saveBitmapToFile(mediaFile.getPath(), bitmap);
				}
				// 把图片压缩成为bytes
				Bitmap pb = ImageUtils.decodeSampledFile(sFullPath, 100, 75);
				// A 100 by 75 thumbnail decoded from the original is compressed to bytes and
				// stored as the item's data.
				byte[] bytes = ImageUtils.compressToBytes(pb);

				pb.recycle();
				msg.setData(bytes);

				msg.setLocalPath(mediaFile.getPath());
				msg.setMessageType(MessageType.Image);
				// The total size is that of the original picked file, not the scaled copy in
				// mediaFile.
				msg.setTotalSize(selectedFile.length());

			} else if (requestCode == SelectType.SELECT_IMAGE_CAMERA.ordinal()) {

				try {
					mediaFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// The camera wrote to mediaFile, which is decoded with sample size 2 and saved
				// back over itself; the thumbnail is scaled from that bitmap, so it is recycled
				// only after scaling.
				Bitmap bitmap = ImageUtils.decodeScaledFile(2,
						mediaFile.getPath(), 800);
				ImageUtils.saveBitmapToFile(mediaFile.getPath(), bitmap);
				Bitmap pb = ImageUtils.scaleBitmap(bitmap, 100, 75);
				byte[] bytes = ImageUtils.compressToBytes(pb);

				bitmap.recycle();
				pb.recycle();
				msg.setData(bytes);

				msg.setLocalPath(mediaFile.getPath());
				msg.setMessageType(MessageType.Image);
				// Read after the overwrite, so this is the scaled file's length.
				msg.setTotalSize(mediaFile.length());

			} else if (requestCode == SelectType.SELECT_VIDEO_CAMERA.ordinal()) {

				ContentResolver cr = this.getContentResolver();

				Uri localUri = data.getData();
				String sFullPath = MediaPaths.getPathFromUri(localUri, cr);
				// The recording is moved into the per-contact video path; path and size refer to
				// the moved file, or to the recording where it is when it cannot be moved.
				mediaFile = new File(MediaPaths.buildVideoPath(remoteJid));
				File src = new File(sFullPath);
				if (!src.renameTo(mediaFile)) {
					mediaFile = src;
				}

				msg.setLocalPath(mediaFile.getPath());
				msg.setMessageType(MessageType.Video);
				msg.setTotalSize(mediaFile.length());

			} else if (requestCode == SelectType.SELECT_VIDEO_ALBUMS.ordinal()) {
				ContentResolver cr = this.getContentResolver();

				Uri mFileUri = data.getData();
				String sFullPath = MediaPaths.getPathFromUri(mFileUri, cr);
				File selectedFile = new File(sFullPath);

				Uri uri = data.getData();
				ContentResolver Con = this.getContentResolver();
				Cursor cursor = Con.query(uri, null, null, null, null);
				// Same extension check as the album-picture branch, but only "3gp" is accepted.
				if (cursor != null) {
					cursor.moveToFirst();
					String name = cursor.getString(cursor
							.getColumnIndex("_display_name"));
					cursor.close();
					String suffix = name.substring(name.lastIndexOf(".") + 1,
							name.length()).toLowerCase();
					if (!suffix.equals("3gp")) {
						showToast(getString(R.string.file_not_correct_3gp));
						return;
					}
				} else {
					String name = selectedFile.getName();

					String suffix = name.substring(name.lastIndexOf(".") + 1,
							name.length()).toLowerCase();
					if (!suffix.equals("3gp")) {
						showToast(getString(R.string.file_not_correct_3gp));
						return;
					}

				}

				Toast.makeText(this, sFullPath, Toast.LENGTH_LONG).show();

				// The video is sent from its picked path without copying, and no thumbnail data is
				// attached.
				msg.setData(null);
				msg.setLocalPath(sFullPath);
				msg.setMessageType(MessageType.Video);
				msg.setTotalSize(selectedFile.length());

			} else if (requestCode == SelectType.SELECT_AUDIO_ALBUMS.ordinal()) {

				ContentResolver cr = this.getContentResolver();

				Uri mFileUri = data.getData();
				String sFullPath = MediaPaths.getPathFromUri(mFileUri, cr);
				File selectedFile = new File(sFullPath);

				Uri uri = data.getData();
				ContentResolver Con = this.getContentResolver();
				Cursor cursor = Con.query(uri, null, null, null, null);
				// Same check with the "amr" extension; the sound file also stays at its picked
				// path.
				if (cursor != null) {
					cursor.moveToFirst();
					String name = cursor.getString(cursor
							.getColumnIndex("_display_name"));
					cursor.close();
					String suffix = name.substring(name.lastIndexOf(".") + 1,
							name.length()).toLowerCase();
					if (!suffix.equals("amr")) {
						showToast(getString(R.string.file_not_correct_amr));
						return;
					}
				} else {
					String name = selectedFile.getName();

					String suffix = name.substring(name.lastIndexOf(".") + 1,
							name.length()).toLowerCase();
					if (!suffix.equals("amr")) {
						showToast(getString(R.string.file_not_correct_amr));
						return;
					}

				}

				Toast.makeText(this, sFullPath, Toast.LENGTH_LONG).show();

				msg.setData(null);
				msg.setLocalPath(sFullPath);
				msg.setMessageType(MessageType.Sound);
				msg.setTotalSize(selectedFile.length());

			} else if (requestCode == SelectType.SELECT_AUDIO_RECODER.ordinal()) {

				Uri uri = data.getData();
				ContentResolver Con = this.getContentResolver();
				Cursor cursor = Con.query(uri, null, null, null, null);
				// The recording's path comes from the "_data" column of the first row and the file
				// is moved to the per-contact sound path; with no cursor or no row, the item keeps
				// only its common fields.
				if (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					File tempfile = new File(path);
					mediaFile = new File(MediaPaths.buildSoundPath(remoteJid));
					tempfile.renameTo(mediaFile);

					msg.setData(null);
					msg.setLocalPath(mediaFile.getPath());
					msg.setMessageType(MessageType.Sound);
					msg.setTotalSize(mediaFile.length());
				}
				if (cursor != null) {
					cursor.close();
				}

			}

			// Branches that refuse a file return before this point; every other request code,
			// including unmatched ones, reaches this save.
			this.messageStore.saveRecord(msg);

			// Offline, the item is marked IO_ERR and only the list is reloaded; online, the saved
			// item's id goes to ConversationTransferTask and the list is reloaded right after the
			// task is started.
			if (!Engine.getInstance().isLoggedIn()) {
				msg.setResult("IO_ERR");
				showToast(getString(R.string.messaging_not_connected));
				msg.setStatus(TransferState.NONE);
				reloadMessages();
			} else {
				new ConversationTransferTask(this, msg.getId()).execute(new String[0]);
				reloadMessages();
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i("Run", "onCreateDialog");
		return super.onCreateDialog(id);
	}

	/**
	 * 返回键，返回前一Activity。
	 */
	@Override
	public void onBackPressed() {
		// Opens BuddyList explicitly instead of returning through the back stack, and dismisses
		// any error dialog before finish() so its window is not left attached to a finished
		// activity.
		Log.i("Conversation", "onBackPressed");
		Intent i = new Intent(Conversation.this, BuddyList.class);
		startActivity(i);
		if (sDialog != null)
			sDialog.dismiss();
		finish();
	}

	/**
	 * 创建OptionMenu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added lets an empty options menu be shown.
		return true;
	}

	/**
	 * 当OptionMenu中的子项被选中后的响应事件
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item ids are handled, so every selection reports false.
		switch (item.getItemId()) {

		}
		return false;
	}

	/**
	 * 在显示OptionMenu之前，给出修改的机会
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 创建上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The row position indexes messageStore.messages directly, so that list must be in the
		// same order as the rows.
		if (v == messageList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position;
			TransferItem temp = (TransferItem) this.messageStore.messages.get(position);

			// Non-text items offer only delete under id 0; text items offer copy under id 1 and
			// delete under id 2.
			if (temp.getMessageType() != MessageType.Text) {
				menu.add(0, 0, 0, R.string.ui_delete_message);
			} else {
				menu.add(0, 1, 0, R.string.copy_to_clipboard);
				menu.add(0, 2, 0, R.string.ui_delete_message);
			}
		}
	}

	/**
	 * 上下文菜单选中后的响应事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();
		int position = info.position;
		TransferItem temp = (TransferItem) this.messageStore.messages.get(position);

		// Row position locates the cached entry; its id then fetches the stored record.
		TransferItem msg = this.messageStore.findById(temp.getId());

		String messageDeleted = getString(R.string.info_message_deleted);
		String messageCopy = getString(R.string.info_message_copy);

		// Ids 0 and 2 both delete: the record is removed, the store's cache reloaded for this pair
		// and the list refreshed on a thread; they differ only in when the toast shows.
		switch (aItem.getItemId()) {

			case 0:
				this.messageStore.deleteRecord(msg);
				this.messageStore.loadRecords(localJid, remoteJid);
				this.reloadMessages();
				showToast(messageDeleted);
				break;

			case 1:
				// Copy message text to the clipboard
				showToast(messageCopy);
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the body, which sendChatMessage sends.
				cm.setText(temp.getBody());
				break;

			case 2:
				// Delete message
				showToast(messageDeleted);
				this.messageStore.deleteRecord(msg);
				this.messageStore.loadRecords(localJid, remoteJid);
				this.reloadMessages();
				break;
		}

		return super.onContextItemSelected(aItem);
	}

	/**
	 * List视图项的更多持续操作。
	 */
	public boolean onItemLongClick(AdapterView parent, View view, int position,
								   long id) {

		final CharSequence[] items = {getString(R.string.ui_delete_message),
				getString(R.string.copy_to_clipboard)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.ui_ok,
				new NoOpDialogListener2(this));
		builder.setTitle(R.string.select_method);
		builder.setItems(items, new EmptyClickListener(this));

		// Returning false leaves the long press unconsumed, so the list's context menu from
		// onCreateContextMenu can still open.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Menu项目被选中时的响应事件。
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * 被暂停后再激活后响应事件。
	 */
	@Override
	protected void onResume() {

		// The list is reloaded on every resume, before super.onResume.
		reloadMessages();

		super.onResume();
		Log.i("Run", "onResume+000");

		// Orientation follows AvataApplication.screenOrientation: 0 is sensor, 1 portrait, 2
		// landscape; any other value leaves the current request unchanged.
		switch (AvataApplication.screenOrientation) {
			case 0:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;

			case 1:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;

			case 2:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}

	}

	/**
	 * 暂停该Activity。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Run", "onPause");

	}

	/**
	 * 终止该Activity。
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("Run", "onStop");
	}

	/**
	 * 销毁该Activity。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Run", "onDestroy");
	}

	/**
	 * List视图项被选中时的响应事件。
	 */
	@Override
	protected void onListItemClick(ListView listview, View view, int position,
				long id) {

		super.onListItemClick(listview, view, position, id);

	}
}
