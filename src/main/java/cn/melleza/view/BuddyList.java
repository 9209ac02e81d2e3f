/*
 * Main contact-list screen: an expandable list of XMPP contacts under a three-tab bar, with menus
 * for renaming, regrouping, deleting, viewing and adding contacts to the phone book. onCreate
 * makes sure a login exists and builds the tabs. Once the Engine roster exists, it calls
 * initContent, which registers this activity as roster and packet listener, loads presences and
 * attaches the adapter. Smack callbacks and the MessageProvider callback update the shared Engine
 * contact list. They then post numbered messages to the SessionController handler rather than
 * touching views directly. Phone-book contacts are read through the Contacts provider and reduced
 * to bare mobile numbers.
 */
package cn.melleza.view;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;
import cn.melleza.view.ui.ImageButtonBackground;
import cn.melleza.view.ui.ImageText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

import unnamed.BuddyListDialogCancelListener;
import unnamed.MessageProvider;
import unnamed.MoveToGroupClickListener;
import unnamed.BuddyListCancelListener;
import unnamed.BuddyListExitListener;
import unnamed.BuddyListDismissListener;
import unnamed.BuddyListFinishListener;
import unnamed.ListenerCallback;
import unnamed.BuddyListCloseListener;
import unnamed.BuddyListSendTask;
import unnamed.BuddyListModeTwoListener;
import unnamed.BuddyListModeOneListener;
import unnamed.BuddyListTabChangeListener;
import unnamed.VCardLoadTask;
import unnamed.BuddyListExpandableAdapter;
import unnamed.ContactItem;
import unnamed.ContactGroup;
import unnamed.Engine;
import unnamed.ContactListManager;
import unnamed.XmppConnectionProvider;
import unnamed.BuddyNameSyncTask;
import unnamed.ContextMenuHelper;
import unnamed.SessionController;
import unnamed.CreateGroupClickListener;

import weibo4android.Weibo;

/**
 * Serves as its own MessageProvider callback (refresh), Smack packet listener and roster listener;
 * all three paths end in sendHandlerMessage.
 */
public class BuddyList extends ExpandableListActivity implements ListenerCallback, PacketListener, RosterListener  {
	
	private String userName = null;
	public String nickName = null;
	public String vcardNickName = null;
	
	/**
	 * Created in the constructor, so it is bound to the thread that builds the activity; listener
	 * and worker threads post codes here, and SessionController acts on them.
	 */
	private Handler handler;
	private ProgressDialog progressDialog;
	private MessageProvider messageProvider;
	private BuddyListExpandableAdapter buddyAdapter;
	public XmppConnectionProvider connection;
	private ContextMenuHelper contextMenuHelper;
	private ExpandableListView listView;
	private Display display;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Current list mode, starting at 2. The context menu, the options-menu item visibility and the
	 * tab indicator position all read it.
	 */
	public int mode;
	private TabHost tabHost;
	private TabWidget tabWidget;
	public ImageText headerView;
	/**
	 * Set by the add-to-phone menu action; while it is true, each onResume starts a
	 * BuddyNameSyncTask.
	 */
	private boolean insertPending;
	/**
	 * Localized name of the ungrouped bucket, read in onCreate; showGroupSelectDialog compares
	 * group names against it.
	 */
	private String ungroupedName; 
	/**
	 * Each instance's own receiver: its onCreate registers it and its onDestroy unregisters it.
	 */
	private BuddyList$UpdateBuddyStatusBroad statusReceiver;
	
	public BuddyList() {
		handler = new SessionController(this);
		
		messageProvider = null;
		buddyAdapter = null;
		contextMenuHelper = null;
		listView = null;
		progressDialog = null;
		mode = 2;
		insertPending = false;
	}
	
	/**
	 * Static accessors like this take the activity as an argument, so helper listeners and tasks
	 * can read or replace its private fields.
	 */
	public static ProgressDialog setProgressDialog(BuddyList self,
			ProgressDialog progress) {
		self.progressDialog = progress;
		return self.progressDialog;
	}

	public static BuddyListExpandableAdapter getBuddyAdapter(BuddyList self) {
		return self.buddyAdapter;
	}
	
	public static void showAlert(BuddyList self, int res) {
		self.showAlertDialog(res);
	}
	
	public static ProgressDialog getProgressDialog(BuddyList self) {
		return self.progressDialog;
	}
	
	/**
     * 
     * Generate "About" dialog
     *
     */
    private void showAboutDialog() {
    	LayoutInflater factory = LayoutInflater.from(this);
		View loadView = factory.inflate(R.layout.buddylist_about, null);
		String about = getString(R.string.aboutMe) ;
		String name = getString(R.string.aboutName) ;
		String aboutLicence = getString(R.string.aboutLicence) ;
		String aboutWeb = getString(R.string.aboutWeb) ;
		
		TextView view = (TextView) loadView.findViewById(R.id.text);
		// Wraps the name in an anchor pointing at the aboutWeb string; LinkMovementMethod on the
		// next line is what makes the rendered link respond to taps.
		view.setText(Html.fromHtml("\t"+about+ "<a href=\""+aboutWeb+"\">"+name+"</a>" +aboutLicence));
		view.setMovementMethod(LinkMovementMethod.getInstance());
		
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		
		Button okButton = (Button) loadView.findViewById(R.id.next_step_btn);
		okButton.setText(getText(R.string.Button_OK));
		okButton.setOnClickListener(new BuddyListDismissListener(this, dialog));
		
		dialog.setContentView(loadView);
		dialog.show();
	}
    
    /**
     * Two-button alert for a string resource; OK goes to BuddyListFinishListener and Close to
     * BuddyListCloseListener, and neither listener is given the dialog.
     */
    private void showAlertDialog(int res) {
		
		LayoutInflater factory = LayoutInflater.from(this);
		View loadView = factory.inflate(R.layout.alert_dialog, null);
		
		TextView text = (TextView) loadView.findViewById(R.id.textView);
		text.setText(getText(res));
		
		Button exitButton = (Button) loadView.findViewById(R.id.button_ok);
		exitButton.setText(getText(R.string.Button_OK));
		exitButton.setOnClickListener(new BuddyListFinishListener(this));
		
		Button cancelButton = (Button) loadView.findViewById(R.id.button_cancel);
		cancelButton.setText(getText(R.string.Button_Close));
		cancelButton.setOnClickListener(new BuddyListCloseListener(this));
		
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(loadView);
		dialog.show();
	}
    
    public static void showLogoutDialog(BuddyList self) {
		self.showLogoutConfirm();
	}
	
	public static TabHost getTabHost(BuddyList self) {
		return self.tabHost;
	}

	public static TabWidget getTabWidget(BuddyList self) {
		return self.tabWidget;
	}
	
    private void showLogoutConfirm(){
    	LayoutInflater factory = LayoutInflater.from(this);
		View loadView = factory.inflate(R.layout.alert_dialog, null);
		
		// The dialog is shown before its texts and listeners are filled in; unlike
		// showAlertDialog, both listeners here receive the dialog.
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(loadView);
		dialog.show();
		
		TextView tipView = (TextView)loadView.findViewById(R.id.tiptext);
		tipView.setText(R.string.tip);
		
		TextView textView = (TextView) loadView.findViewById(R.id.textView);
		textView.setText(R.string.logout);
		
		Button exitButton = (Button) loadView.findViewById(R.id.button_ok);
		exitButton.setText(getText(R.string.Button_OK));
		exitButton.setOnClickListener(new BuddyListExitListener(this, dialog));
		
		Button cancelButton = (Button) loadView.findViewById(R.id.button_cancel);
		cancelButton.setText(getText(R.string.Button_Cancel));
		cancelButton.setOnClickListener(new BuddyListDismissListener(this, dialog));
    }
    
    public static MessageProvider getMessageProvider(BuddyList self) {
		return self.messageProvider;
	}
    
    private void setWeiboConsumerKeys(){
    	// Copies the Weibo consumer key pair into the system properties named after the weibo4j
    	// OAuth settings.
    	System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
    	System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
    }
    
    // Read phone contacts
    // 读取联系人列表
    //------------------------------------------
    private List readPhoneContacts() {
    	
    	// Returns one map per phone-book contact with keys name and phone, only for contacts with
    	// a non-empty name and an accepted mobile number. Returns null when the provider has no
    	// contacts at all. If any query throws, it returns the list collected so far.
    	Cursor cursor = null;
		// Reused for each contact's phone query; each cursor is closed after its scan, and the
		// finally block closes the last one if an exception left it open.
		Cursor phones = null;
		
		// 结果类型是一个list
		List stringList = new ArrayList();
		
    	try {
			
			// 使用ContentResolver查找联系人数据
			cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);
			
			// 遍历查询结果获取号码
			if (cursor.moveToFirst()) {
				// 取得联系人在表contacts中的id
				int contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				// 取得联系人名字
				int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				
				do {
					// 取得联系人id
					String contactId = cursor.getString(contactIdIndex);
					// 取得联系人名字
					String name = cursor.getString(displayNameIndex);
					
					// 使用联系人id在data表中查询与ID相关的联系人信息
					String phoneNumber = "";
					// query phone numbers for specified contact
		            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
		                // One query per contact whose HAS_PHONE_NUMBER is positive, filtered by
		                // CONTACT_ID through a bound argument.
		                phones = getContentResolver().query(
		                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
		                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
		                new String[] { contactId }, null);
		                
		                if (phones.moveToFirst()) {
		                	// phone numbers
		                	int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		                	do {
		                		String number = phones.getString(phoneNumberIndex);
		                		
		                		// Inside a do-while, continue jumps to the moveToNext test, so
		                		// numbers shorter than 11 characters are skipped.
		                		if (number.length() < 11) {
		                			continue;
		                		}
		                		// only the first number with at least 11 digits is used
		                		if (number.startsWith("1")) {
		                			phoneNumber = number;
		                		} else if (number.startsWith("+86")) {
		                			phoneNumber = number.substring(number.indexOf("+86") + 3);
		                		} else if (number.startsWith("86")){
		                			phoneNumber = number.substring(number.indexOf("86") + 2);
		                		}
		                		// The scan ends at the first number of 11 or more characters.
		                		// +8612345678901 and 8612345678901 both become 12345678901, and a
		                		// number starting with 1 is kept whole. A long number with none of
		                		// these prefixes still ends the scan with phoneNumber empty, so
		                		// that contact is dropped.
		                		break;
		                		
		                	} while (phones.moveToNext());
		                }
		                
		                phones.close();
		            }
					

					// 过滤掉电话或者名字为空的联系人
					if (name.length() > 0 && phoneNumber.length() > 0) {
						// 将查询到的联系人保存到HashMap
						HashMap<String, String> login_name = new HashMap<String, String>();
						login_name.put("name", name);
						login_name.put("phone", phoneNumber);
						stringList.add(login_name);
					}
				} while (cursor.moveToNext());
				
				return stringList;
			}
			
			// no contacts at all
			return null;
			
		} catch (Exception e) {
			e.printStackTrace();
			return stringList;
		} finally {
			
			if (cursor != null) {
				cursor.close();
			}
			
			if (phones != null) {
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		}
    }
    
    /**
     * Static bridge so other classes can read the phone book through this activity's
     * ContentResolver.
     */
    public static List getContacts(BuddyList self) {
    	return self.readPhoneContacts();
    }
    //------------------------------------------
    
    
    public List filterContacts(List adddata) {
    	
    	// Same scan and number handling as readPhoneContacts, but it queries through the
    	// application context. It keeps a contact only if its normalized number equals an entry of
    	// adddata, which must hold Strings. A number listed twice in adddata yields two identical
    	// maps. The null and partial-list returns follow the same rules.
    	Cursor cursor = null;
		Cursor phones = null;
		
		// 结果类型是一个list
		List stringList = new ArrayList();
		
    	try {
			
			// 使用ContentResolver查找联系人数据
			cursor = AvataApplication.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);
			
			// 遍历查询结果获取号码
			if (cursor.moveToFirst()) {
				// 取得联系人在表contacts中的id
				int contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				// 取得联系人名字
				int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				// 取得电话号码（结果未使用）
				cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				
				do {
					// 取得联系人id
					String contactId = cursor.getString(contactIdIndex);
					// 取得联系人名字
					String name = cursor.getString(displayNameIndex);
					
					// 使用联系人id在data表中查询与ID相关的联系人信息
					String phoneNumber = "";
					// query phone numbers for specified contact
		            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
		                phones = AvataApplication.getInstance().getContentResolver().query(
		                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
		                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
		                new String[] { contactId }, null);
		                
		                if (phones.moveToFirst()) {
		                	int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		                	do {
		                		String number = phones.getString(phoneNumberIndex);
		                		
		                		if (number.length() < 11) {
		                			continue;
		                		}
		                		// only the first number with at least 11 digits is used
		                		if (number.startsWith("1")) {
		                			phoneNumber = number;
		                		} else if (number.startsWith("+86")) {
		                			phoneNumber = number.substring(number.indexOf("+86") + 3);
		                		} else if (number.startsWith("86")){
		                			phoneNumber = number.substring(number.indexOf("86") + 2);
		        				}
		                		break;
		                		
		                	} while (phones.moveToNext());
		                }
		                
		                phones.close();
		            }
		            
					// 过滤掉电话或者名字为空的联系人   
					if (name.length() > 0 && phoneNumber.length() > 0) {
						// 将查询到的联系人保存到HashMap
						for (String inputString : (List<String>) adddata) {
				            // Exact string match, so the caller's numbers must already be in the
				            // bare form, e.g. 12345678901 rather than +8612345678901.
				            if (inputString.equals(phoneNumber)) {
				            	HashMap<String, String> login_name = new HashMap<String, String>();
								login_name.put("name", name);
								login_name.put("phone", phoneNumber);
								stringList.add(login_name);
				            }
						} 
					}
				} while (cursor.moveToNext());
				
				return stringList;
			}
			
			// no contacts at all
			return null;
			
		} catch (Exception e) {
			e.printStackTrace();
			return stringList;
		} finally {
			
			if (cursor != null) {
				cursor.close();
			}
			
			if (phones != null) {
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		}
	}
	
	//----------------------------------------------
	/**
     * Send Handler message indicates that refresh is necessary.
     */

	@Override
	public void refresh() {
		// Code 0 is also posted after presence changes and on resume; this is how
		// MessageProvider's callback reaches the views.
		sendHandlerMessage(0);
	}
	
	/**
	 * Callable from worker and Smack threads, because sendMessage only enqueues the message on the
	 * handler's looper.
	 */
	public void sendHandlerMessage(int msgId){
        Message msg = new Message();
        msg.what = msgId;
        handler.sendMessage(msg);
    }
	//----------------------------------------------
    
	public void slideTabIndicator(int fromItem, int toItem){     
     	 View view = this.findViewById(R.id.tab_indictor);
     	 View sliderParent = (View) view.getParent();
          
          // Travel is the parent width minus the indicator width and both paddings: a 480 px
          // parent with a 160 px indicator and no padding gives 320, so slot 2 sits at 160 and
          // slot 3 at 320.
          float parentWidth = sliderParent.getWidth() 
               - view.getWidth()
               - sliderParent.getPaddingLeft()
               - sliderParent.getPaddingRight(); 
              
          // Landscape inset for slots 1 and 3. Both divisions are integer: an 800 px screen with a
          // 160 px indicator gives 133 - 80 = 53.
          float moveXS = screenWidth/6 - view.getWidth()/2;
      	  // Integer division by -44 gives a small fixed upward shift, e.g. 160 / -44 = -3, used
      	  // for both the start and end Y.
      	  float moveYS = view.getWidth() / -44;
          float fromXDelta = 0;    
          
          switch(fromItem){
          case 1:
               fromXDelta = 0;
               break;
          case 2:
              fromXDelta = parentWidth/2;
              break;
         case 3:
        	 fromXDelta = parentWidth;
             break;
          default:
                 fromXDelta = 0;
                 break;
          }
      
          float toXDelta = 0;
          
          switch(toItem){
          case 1:
               if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                	toXDelta = moveXS + 0;
                	break;
	          } else {
	        	   toXDelta = 0;
	        	   break;
	          }
          case 2:
               toXDelta = parentWidth/2;
               break;
          case 3:
	           toXDelta = parentWidth;
	           if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	   toXDelta = parentWidth - moveXS;
	           }
	           break;
         default:
               toXDelta = 0;
               break;
          }   
               
          final TranslateAnimation slider = new TranslateAnimation(   
        		  							   fromXDelta, toXDelta, moveYS,      
        		   							   moveYS);    
          slider.setDuration(500);    
          slider.setStartOffset(100);    
          slider.setFillAfter(true);    
          Interpolator interpolator = AnimationUtils.loadInterpolator(this,   
                    android.R.anim.decelerate_interpolator);    
          slider.setInterpolator(interpolator);    
         
          view.startAnimation(slider);
    }
	
	/**
     * The method that loads roster presences.
     * 
     */
	
	public void loadRosterPresences(Roster iroster) {
		// Pushes the roster's current presence for each entry into the shared Engine contact list;
		// entries with no presence are skipped, and no refresh is posted here.
		for(RosterEntry entry : iroster.getEntries()) {
			Presence presence = iroster.getPresence(entry.getUser());
			
			if(presence != null){
				Engine.getInstance().getContactList().updatePresence(presence);
			}
		}	
	}
	
	
	/**
     * The method that set data to display on loading
     * 
     */
						
	public void initContent(){
		
		// Show user name on logined panel
		SharedPreferences settings = getSharedPreferences("login_configs",
				Context.MODE_PRIVATE);
		// Prefers the vCard nickname loaded in onCreate; otherwise it uses the saved login name,
		// or a single space when none was saved.
		if (vcardNickName != null && vcardNickName.length() != 0) {
			userName = vcardNickName;
		} else {
			userName = settings.getString("user", " ");
		}
		ImageButtonBackground mlogo=(ImageButtonBackground)findViewById(R.id.btn_operation);
        mlogo.setBackgrounds(R.drawable.bg_headpic, R.drawable.bg_operation);
		
		headerView = (ImageText)findViewById(R.id.text_header_title);
		headerView.setTextAndBackground(userName, R.drawable.bg_headpic);
		
		//--------register listener-----------
		registerListeners();
		
		//-----------load presences--------------
		loadRosterPresences(Engine.getInstance().getRoster());
		
		// initialize the message provider
		messageProvider = MessageProvider.getInstance();
		// From here on, MessageProvider calls refresh() on this activity.
		messageProvider.addListener(this);

		//----------------------------------
		// Generate list adapter
		listView = (ExpandableListView) this.findViewById(android.R.id.list);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listView.getLayoutParams();
		// The list height comes from the screen, not the layout: screen height minus 3.1 tab
		// heights. On an 800 px portrait screen the tabs are 800/12 = 66 px, so the list gets
		// (int)(800 - 204.6) = 595 px. tabWidget must already be built by onCreate, and
		// onConfigurationChanged repeats this step.
		int tabWidgetHeight = tabWidget.getChildAt(1).getLayoutParams().height;

		params.height = (int) (screenHeight - tabWidgetHeight*3.1);
		listView.setLayoutParams(params);
		
		//如果用自定义的group， 系统自带的就没作用了
		listView.setGroupIndicator(this.getResources().getDrawable(R.mipmap.group_indicator));
		
		buddyAdapter = new BuddyListExpandableAdapter(this);
		listView.setAdapter(buddyAdapter);
		
		// Context menu
		contextMenuHelper = new ContextMenuHelper(this);
		// Long presses on list rows now reach onCreateContextMenu.
		this.registerForContextMenu(listView);

		//----------------------------------
		
		// expand the first group
		if(listView.getCount() > 0){
			// Only the first group opens at start; with every group collapsed, getCount counts
			// only group rows.
			listView.expandGroup(0);
		}
				
		// Both tasks run on new plain threads, started in this order but not ordered relative to
		// each other.
		new Thread (new VCardLoadTask(this)).start();

		new Thread (new BuddyNameSyncTask(this)).start();
	}

	/**
     * The method that deals with move tabIndicator.
     * 
     */
						
	public void moveTabIndicator(int tabId){
		// Places the indicator at a slot without visible motion: the animation starts and ends at
		// the same X, and fill-after keeps it there. Unlike slideTabIndicator, it measures travel
		// from screenWidth rather than the parent's width.
		View view = this.findViewById(R.id.tab_indictor);
		View parentView = (View) view.getParent();
		float indicatorWidth = view.getWidth();
		// Before the first layout the view width is 0, so the width is estimated from the shorter
		// screen side: 480 / 2.9 ≈ 165.5 px on a 480x800 portrait screen.
		if (view.getWidth() == 0) {
			if (screenHeight > screenWidth) {
				indicatorWidth = screenWidth/2.9f;
			} else {
				indicatorWidth = screenHeight/2.9f;
			}
		}
		float parentWidth = screenWidth
					- indicatorWidth
				   	- parentView.getPaddingLeft()
				   	- parentView.getPaddingRight();
		
		 float moveXS = screenWidth/6 - indicatorWidth/2;
	     float moveYS = indicatorWidth / -44;
	     		 
	     float moveXDelta = 0;
			 
		 switch(tabId){
	          case 1:
	          	if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		             moveXDelta = moveXS + 0;
		             break;
	          	} else {
	          		moveXDelta = 0;
	          		break;
	          	}
	         case 2:
	              moveXDelta = parentWidth/2;
	              break;
	        case 3:
	              moveXDelta = parentWidth;
	          	  if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		          		moveXDelta = parentWidth - moveXS;
	          	  }
	          	  break;
	        default:
	              moveXDelta = 0;
	              break;
	         }   	 
			 
			 final TranslateAnimation moveS = new TranslateAnimation(			 
					 	 		 moveXDelta,moveXDelta, moveYS,   
			                     moveYS);    
	         moveS.setStartOffset(100);    
	         moveS.setFillAfter(true);    
	         Interpolator interpolatorM = AnimationUtils.loadInterpolator(this,   
	                   android.R.anim.decelerate_interpolator);    
	         moveS.setInterpolator(interpolatorM);    
        
	         view.startAnimation(moveS);
	} 
	
	/**
     * Register the roster listener and the presence/IQ packet listener.
     *
     **/ 
	public void registerListeners(){
		// Acts only while logged in; connection must already be assigned by onCreate. The OrFilter
		// lets both Presence and IQ packets through to processPacket.
		if (Engine.getInstance().isLoggedIn()) {	
			Engine.getInstance().getRoster().addRosterListener(this);
			OrFilter orFilter = new OrFilter();
			orFilter.addFilter(new PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class));
			orFilter.addFilter(new PacketTypeFilter(IQ.class));
			connection.getConnection().addPacketListener(this, orFilter);
		}
	}
	
	public void startSync(){
		// Each call starts a new thread, so repeated refresh requests run their tasks in parallel.
		new Thread (new BuddyListSendTask(this)).start();
	}
	
	@Override
	public void entriesAdded(Collection<String> addresses) {
		
	}
	@Override
	public void entriesDeleted(Collection<String> addresses) {
		
	}
	@Override
	public void entriesUpdated(Collection<String> addresses) {	
	}
	
	/**
     * The event called when click the child item.
     * Forward to Chatting View.
     *
     **/
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// Child rows are ContactItem objects; the JID, names and presence text go to the
		// Conversation screen under fixed bundle keys.
		ContactItem item = (ContactItem) buddyAdapter.getChild(
				groupPosition, childPosition);
		
        Intent chat = new Intent();
		chat.setClass(this, Conversation.class);		
		Bundle bundle = new Bundle();
		
        bundle.putString("jid", item.getJid());
        bundle.putString("name", item.getName());
        bundle.putString("nickname", item.getNickname());
        bundle.putString("presence", item.getPresenceText());
		
		chat.putExtras(bundle); 
		startActivity(chat);
		
		// Records the contact as a recent one (LinkManTABLE) under the JID part before '@'; the JID
		// must contain '@', or substring(0, -1) throws.
		ContactListManager.dbHelper.saveLinkMan(item.getJid().substring(0,
				item.getJid().indexOf("@")));

		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
			
		super.onConfigurationChanged(newConfig);
		
		// listView is only assigned by initContent, which needs the roster, so the list height is
		// recomputed only in this branch. The indicator is moved to the current mode's slot in
		// both branches.
		if(Engine.getInstance().getRoster() != null) {	
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			}
			// Display width and height reflect the new orientation here, so the two fields trade
			// values on rotation.
			screenHeight = display.getHeight();
			screenWidth = display.getWidth();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listView.getLayoutParams();
			int tabWidgetHeight = tabWidget.getChildAt(1).getLayoutParams().height;
			params.height = (int) (screenHeight - tabWidgetHeight*3.1);
			listView.setLayoutParams(params);
		
			if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {// 键盘推出
					
			} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {// 键盘收回
				
			}
			
			moveTabIndicator(mode); 
			
		} else {
			screenHeight = display.getHeight();
			screenWidth = display.getWidth();
			moveTabIndicator(mode);
		}
		
	}

	/**
     * The event called when click the context item.
     *
     **/
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		ExpandableListContextMenuInfo menuInfo = (ExpandableListContextMenuInfo) item
		.getMenuInfo();
		
		// Menus on other views carry no expandable-list info; those go straight to the default
		// handling.
		if (menuInfo == null) {
			return super.onContextItemSelected(item);
		}
		
		// Only child rows get a menu (see onCreateContextMenu), so child is a valid index into the
		// group.
		int group = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
		
		// Get selected item
		ContactItem contact = (ContactItem) buddyAdapter.getChild(group, child);
		ArrayList groupList = Engine.getInstance().getContactList().getActiveList();
		
		//Item handle
		switch (item.getItemId()) {
			case R.id.buddyListLongPressSetNickname: {
				showNewGroupDialog(contact);
				break;
			}
			
			case R.id.buddyListLongPressMoveTo: {			
				showGroupSelectDialog(contact, groupList);
				break;
			}
			case R.id.add_contact_to_phone: {

				// Opens the system contact editor with the display name in the phone field. The
				// menu offers this only when the display name equals the JID local part, so that
				// local part is what gets inserted.
				Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				String nickname = contact.getName();
				
				intent.putExtra(ContactsContract.Intents.Insert.PHONE,
						nickname);
				startActivity(intent);
				
				insertPending = true;
				break;
			}
	
			case R.id.delete_contact: {
				// Deletes the local record keyed by the JID local part, then rebuilds the Engine
				// list from the database before posting a refresh, so the adapter sees the
				// removal.
				ContactListManager.dbHelper.deleteLinkMan(contact.
				getJid().substring(0, contact.getJid().indexOf("@")));
				Engine.getInstance().getContactList().loadFromDatabase();
				refresh();
				break;
			}
			
			case R.id.buddyListLongMoreDetail: {
				// Key names must match what BuddyInfo reads; getUser is sent as phone and
				// getPhotoUrl as sex.
				Intent buddyInfo = new Intent(this,BuddyInfo.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("name", contact.getName());
				bundle.putString("nickName", contact.getNickname());
				bundle.putString("phone", contact.getUser());
				bundle.putString("signName", contact.getSignature());
				bundle.putString("sex", contact.getPhotoUrl());
				buddyInfo.putExtras(bundle); 
				startActivity(buddyInfo);
				break;
			}
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * OK is wired to CreateGroupClickListener, which receives the text field, the contact and the
	 * dialog; Cancel gets only the dialog.
	 */
	private void showNewGroupDialog(final ContactItem contact){
		LayoutInflater factory = LayoutInflater.from(this);
		View loadView = factory.inflate(R.layout.set_nickname_dialog, null);
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(loadView);
		dialog.show();
		
		final EditText editText = (EditText) loadView.findViewById(R.id.editText);
		
		Button okButton = (Button) loadView.findViewById(R.id.ok);
		okButton.setOnClickListener(new CreateGroupClickListener(this,okButton, editText, contact, dialog));
		
		Button cancelButton = (Button) loadView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new BuddyListDialogCancelListener(this, dialog));
	}
	
	
	/**
	 * Offers the contact's possible target groups as radio buttons; the tips text stays only when
	 * nothing is offered. Two cases add nothing. One: the contact has groups but the only active
	 * group is the ungrouped one. Two: the contact has no groups and the only active group is a
	 * named one.
	 */
	private void showGroupSelectDialog(final ContactItem contact, final ArrayList groups){
		LayoutInflater factory = LayoutInflater.from(this);
		View loadView = factory.inflate(R.layout.group_select_dialog, null);
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(loadView);
		dialog.show();
		
		RadioGroup radioGroup = (RadioGroup) loadView.findViewById(R.id.group_select_group);
		TextView textView = (TextView)loadView.findViewById(R.id.tab_group_tips);
		RelativeLayout layout = (RelativeLayout) loadView.findViewById(R.id.buddylist_layout);
		
		//获取rosterEntry的分组(分组名)
		Collection<RosterGroup> rosterGroups = contact.getRosterEntry().getGroups();
		// nothing to choose from: keep the tips text
		if(!rosterGroups.isEmpty() && groups.size() == 1 && ((ContactGroup)groups.get(0)).name.equals(ungroupedName)){
		}
		else if(rosterGroups.isEmpty() && groups.size() == 1 && !((ContactGroup)groups.get(0)).name.equals(ungroupedName)) {
		}
			
		else if(!rosterGroups.isEmpty() && groups.size() == 2){
			// Exactly two active groups: a named roster group is skipped, tips included, when one
			// of the two is the ungrouped bucket. Otherwise every named group other than the one
			// examined is offered. Example: a contact in Friends with active groups Friends and
			// Work gets one button, Work.
			for(final RosterGroup rosterGroup : rosterGroups){
				if(!rosterGroup.getName().equals(ungroupedName)){ 
					if( ((ContactGroup)groups.get(0)).getName().equals(ungroupedName) || 
							((ContactGroup)groups.get(1)).getName().equals(ungroupedName) ){
						continue;
					}
				}
				for(final ContactGroup contactGroup : (ArrayList<ContactGroup>) groups){
					if((!contactGroup.getName().equals(ungroupedName)&&!rosterGroup.getName().equals(contactGroup.getName()))){
						RadioButton radio = new RadioButton(this);
						radio.setText(contactGroup.getName());
						radioGroup.addView(radio);
					}
				}
				layout.removeViewInLayout(textView);
			}
				
		}else{
			//A contacts in group
			if(!rosterGroups.isEmpty()){
				// General case, one pass per roster group: a contact in two groups can see a
				// candidate listed twice, and the tips text is always removed.
				for(final RosterGroup rosterGroup : rosterGroups){
					for(final ContactGroup contactGroup : (ArrayList<ContactGroup>) groups){
						if((!contactGroup.getName().equals(ungroupedName)&&!rosterGroup.getName().equals(contactGroup.getName()))){
						
							RadioButton radio = new RadioButton(this);
							radio.setText(contactGroup.getName());
							radioGroup.addView(radio);
						}
					}
				}
			}else{
				// Ungrouped contact: every named active group is offered.
				for(final ContactGroup contactGroup : (ArrayList<ContactGroup>) groups){
					if((!contactGroup.getName().equals(ungroupedName))){
							RadioButton radio = new RadioButton(this);
							radio.setText(contactGroup.getName());
							radioGroup.addView(radio);
					}
				}
			}
			layout.removeViewInLayout(textView);
		}
		
		Button okButton = (Button) loadView.findViewById(R.id.ok);
		// The listener receives the radio group and the dialog view, from which the chosen button
		// is read.
		okButton.setOnClickListener(new MoveToGroupClickListener(this,okButton, radioGroup, loadView, dialog, contact));
		
		Button cancelButton = (Button) loadView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new BuddyListCancelListener(this,dialog));
	}
	
	
	/**
     * The event called when creating the list.
     *
     **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d("Debug-BuddyList","onCreate()");
		//注册广播接收器  
		IntentFilter filter = new IntentFilter("cn.melleza.UpdateBroadcastReceiver");
		// Registered on the application context; onDestroy unregisters it through the same
		// context.
		statusReceiver = new BuddyList$UpdateBuddyStatusBroad(this);
		AvataApplication.getContext().registerReceiver(statusReceiver, filter);
		// finish() does not return from onCreate, so the rest of the setup below still runs after
		// Splash is started.
		if(! Engine.getInstance().isLoggedIn()){
			Intent detailIntent = new Intent();
			detailIntent.setClass(this, Splash.class);
			startActivity(detailIntent);
			this.finish();
		}
		Log.d("Debug-BuddyList","receivered");
		// Check the connection and log in
		if(XmppConnectionProvider.getInstance().getConnection() == null) {
			Log.d("Debug-BuddyList","ConnectionProvider.getInstance().getXmppConnection()");
			Engine.getInstance().login();
		}
		
		super.onCreate(savedInstanceState);
		
		//获取方向  Portrait = 1; Landscape= 2 
		//必须要在setContentView前
		
		SharedPreferences settings = getSharedPreferences("login_configs",
				Context.MODE_PRIVATE);
		// Orientation preference 0, 1 or 2; onResume applies it.
		AvataApplication.screenOrientation = settings.getInt("screenOrientation", 0);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		       
		setContentView(R.layout.buddy_list);
		
		connection = XmppConnectionProvider.getInstance();
		
		// 全局获取
		display = this.getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		
		
		// Failures here are only logged, but tabHost is used right after the catch and tabWidget
		// in initContent, so both must come out of this block assigned.
		try{
	        tabHost = (TabHost)findViewById(R.id.buddylist_tabhost);
			tabHost.setup();
			tabHost.addTab(tabHost.newTabSpec("TAB_TRENDS").setContent(R.id.BuddyList_Trends).setIndicator("", 
					getResources().getDrawable(R.drawable.selector_buddy_trend_btn)));
			tabHost.addTab(tabHost.newTabSpec("TAB_CHAT").setContent(R.id.BuddyList_Chat).setIndicator("",  
					getResources().getDrawable(R.drawable.selector_buddy_chat_btn)));
			tabHost.addTab(tabHost.newTabSpec("TAB_APPLY").setContent(R.id.BuddyList_Apply).setIndicator("",  
					getResources().getDrawable(R.drawable.selector_buddy_apply_btn)));
			tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
					
		    tabWidget = this.tabHost.getTabWidget();
		
	
			for(int i = 0; i < tabWidget.getChildCount(); i++){ 
				tabWidget.getChildAt(i).setBackgroundDrawable(   
						getResources().getDrawable(R.drawable.bg_tab_bootom));   
				// Tab height is a twelfth of the screen height in portrait and an eighth in
				// landscape, e.g. 800/12 = 66 px; initContent derives the list height from it.
				if (screenHeight > screenWidth) {
					tabWidget.getChildAt(i).getLayoutParams().height = screenHeight/12;
				} else {
					tabWidget.getChildAt(i).getLayoutParams().height = screenHeight/8;
				}
			} 
	        
			((ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.selector_buddy_trend_btn));				
			((ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.selector_buddy_chat__s_btn));
			((ImageView)tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.selector_buddy_apply_btn));
	    	
			tabHost.getTabWidget().getChildAt(1);
	 	    
			// The chat tab, index 1, starts selected; its icon is the chat selector variant set
			// just above.
			tabHost.setCurrentTab(1);
	    }
        catch(Exception ex){
        	ex.printStackTrace();
        	Log.d("EXCEPTION",ex.getMessage());
        }
		
        tabHost.setOnTabChangedListener(new BuddyListTabChangeListener(this));
        
        ImageButton mode_1 = (ImageButton)findViewById(R.id.btn_tabindictor_line);
        ImageButton mode_2 = (ImageButton)findViewById(R.id.btn_buddylist_tree_mode);
        mode_1.setOnClickListener(new BuddyListModeOneListener(this));
        mode_2.setOnClickListener(new BuddyListModeTwoListener(this));
 		
		if (AvataApplication.enabled) {
			// Same code 1 plus sync that the Refresh menu item triggers, run at start when
			// AvataApplication.enabled is set.
			sendHandlerMessage(1);
			startSync();
		}
		
		ungroupedName = getString(R.string.ungrouped);
		// Loaded synchronously, only while vcardNickName is null and a login exists. On failure
		// the nickname stays null, and initContent falls back to the saved user name.
		if(vcardNickName == null) {
			VCard vcard = new VCard();
			try {
				if(Engine.getInstance().isLoggedIn()){
					vcard.load(connection.getConnection());
					vcardNickName = vcard.getNickName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		setWeiboConsumerKeys();
		// Without a roster, initContent is skipped, leaving the list, listeners and headerView
		// unset; onResume uses headerView.
		if(Engine.getInstance().getRoster() != null) {
			initContent();
		}

    }
	
	/**
     * The event called when click on any item.
     *
     **/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		
		// Only child rows get a menu: mode 2 gets the full contact menu, mode 1 the online menu,
		// and group rows get none.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD && mode == 2) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.buddy_list_item_menu, menu);
			
			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
			
			// Get selected item (in this case, the contact)
			ContactItem contact = (ContactItem) buddyAdapter.getChild(group, child);
			
			// Add-to-phone is kept only when the display name is still the JID local part, e.g.
			// jid 12345678901@host with display name 12345678901.
			if(!contact.getName().equals(contact.getJid().substring(0,
					contact.getJid().indexOf("@")))) {
				menu.removeItem(R.id.add_contact_to_phone);
			}
		}
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD && mode == 1) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.online_list_menu, menu);
		}
	}
	
	/**
     * Inflates the options menu.
     *
     **/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.buddy_list_menu, menu);
		return true;
	}

	/**
     * The event called when destroying activity.
     *
     **/
	@Override
	protected void onDestroy (){
		super.onDestroy();
		Log.d("Debug-BuddyList","onDestroy()");
		AvataApplication.getContext().unregisterReceiver(statusReceiver);
		// The listeners that initContent registered go with this screen.
		if (messageProvider != null) {
			messageProvider.listeners.remove(this);
			Engine.getInstance().getRoster().removeRosterListener(this);
			connection.getConnection().removePacketListener(this);
		}
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the key means the activity is not finished, so its listeners and receiver stay
		// registered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// go to the home screen instead of closing the list
    		Intent i = new Intent(Intent.ACTION_MAIN);   
    		i.addCategory(Intent.CATEGORY_HOME);   
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
    		startActivity(i);
    		return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
     * The event called when an options menu item is selected.
     *
     **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh posts code 1 and starts a sync. Phone-contact update posts code 5. Fetch reopens
		// the contact database and reloads it before a code 0 refresh.
		switch (item.getItemId()) {
		case R.id.buddyListRefresh:
			sendHandlerMessage(1);
			startSync();
			break;
		case R.id.personal_information_menu:
			Intent intent = new Intent(this, PersonalInformation.class);
			startActivity(intent);
			break;
		case R.id.global_setting:
			Intent options = new Intent(this, Operation.class);
			startActivity(options);
			break;
		case R.id.about:
			showAboutDialog();
			break;
		case R.id.phone_contacts_update: 
			sendHandlerMessage(5);
			break;
		case R.id.fetch_phone_contacts: {
			Engine.getInstance().getContactList().closeDatabase();
			Engine.getInstance().getContactList().loadFromDatabase();
			refresh();
			break;
		}
		default:
			break;
		}

		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Needs at least six inflated items: index 0 is shown only in mode 2 and index 5 only in
		// mode 1.
		if(mode == 1) {
			menu.getItem(0).setVisible(false);
			menu.getItem(5).setVisible(true);	
		}
		if(mode == 2) {
			menu.getItem(0).setVisible(true);
			menu.getItem(5).setVisible(false);
		}	
		
		return super.onPrepareOptionsMenu(menu);
	}
		
	/**
     * onResume() of the activity.
     * Refreshes the list, applies the orientation setting and updates the header.
     */
	@Override
	protected void onResume() {
		Log.d("Debug-BuddyList","onResume()");
		Log.d("Debug-BuddyList","BuddyList Id :"+this);
		// Posted before super.onResume; the handler runs it after this method returns.
		sendHandlerMessage(0);
	
		super.onResume();
		
		//锁定屏幕方向
		switch(AvataApplication.screenOrientation){
		// 0 follows the sensor, 1 locks portrait and 2 locks landscape; any other value leaves the
		// current request.
		case 0:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}		
		
		// A nickname edited on PersonalInformation overrides the name from initContent; headerView
		// must already be assigned by initContent or these calls throw.
		nickName = PersonalInformation.savedNickname;
		if(nickName != null && nickName.length() != 0){
			headerView.setTextAndBackground(nickName, R.drawable.bg_headpic);
		} else if (userName != null && userName.length() != 0){
			headerView.setTextAndBackground(userName, R.drawable.bg_headpic);
		}
		
		// Puts the indicator back at the current mode's slot after a rotation or a return to this
		// screen.
		moveTabIndicator(mode);
		
		if(insertPending){
			new Thread (new BuddyNameSyncTask(this)).start();
		}
		
	}
	
	// Deals with presences
	// some callback functions defined
	//-------------------------------
	
	@Override
	public void presenceChanged(Presence presence) {
		
		// Runs on a Smack thread: the Engine list is updated here, and the redraw is requested
		// through the handler.
		if (presence != null){
			Engine.getInstance().getContactList().updatePresence(presence);
			sendHandlerMessage(0);
		}
	}

	
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof IQ) {
			IQ iq = (IQ) packet;
			// A RESULT IQ from this fixed sender address triggers a full rebuild. The steps are:
			// clear the contact list, take the roster from the connection, reload entries and
			// presences, post codes 3 then 0, and start a vCard load. An ERROR IQ from the same
			// sender posts code 4. All other packets are ignored here; presence updates arrive
			// through presenceChanged.
			if (iq.getType().equals(IQ.Type.RESULT)  &&  "upload.service.example".equals(iq.getFrom())) {
				if(Engine.getInstance().getContactList() != null){
					Engine.getInstance().getContactList().clearAll();
					Engine.getInstance().setRoster(connection.getConnection().getRoster());
					if(connection.getConnection() != null) {
						Engine.getInstance().getContactList().loadRoster(Engine.getInstance().getRoster());
						loadRosterPresences(Engine.getInstance().getRoster());
						sendHandlerMessage(3);
						sendHandlerMessage(0);
						new Thread(new VCardLoadTask(this)).start();
					}
				}
			} else if (iq.getType().equals(IQ.Type.ERROR)  &&  "upload.service.example".equals(iq.getFrom())) {
				this.sendHandlerMessage(4);
			}
		}
	}

}
