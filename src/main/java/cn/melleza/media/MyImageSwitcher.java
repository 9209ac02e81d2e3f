/*
 * Full-screen viewer for one image file whose path, sender and time arrive in the launching
 * intent's extras, with floating panels that show the file's path, name, pixel size and size in K.
 * onCreate reads the file once through a stream to get its byte count and dimensions, then hands
 * the path to an ImageSwitcher whose child views come from makeView. onItemSelected swaps in
 * another ImageItem, looking up its message summary in the chat database and decoding it at half
 * size. Touch and click listener objects get the activity and reach its private panels through the
 * static getters.
 */
package cn.melleza.media;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;
import cn.melleza.view.Conversation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.ChatDbHelper;
import unnamed.GalleryAdapter;
import unnamed.ImageItem;
import unnamed.ImageSwitcherClickListener;
import unnamed.ImageSwitcherTouchListener;
import unnamed.MessageProvider;

/**
 * Acts as the ImageSwitcher's view factory and as a selection listener for adapter views whose
 * items are ImageItem objects.
 */
public class MyImageSwitcher extends Activity implements AdapterView.OnItemSelectedListener,ViewSwitcher.ViewFactory{
	private ImageSwitcher imageSwitcher;//主视图控件
	Drawable currentDrawable = null;//当前视图对象
	Bitmap currentBitmap = null;//当前视图的Bitmap
	private String currentPath = null;//当前视图的路径
	private TextView indexText = null;//索引文字
	FileInputStream imageStream = null;//图片文件输入流，用于获取图片文件的信息
	private String filePath = null;//文件的绝对路径
	private String recordTime = null;//消息的日期
	private String recordHost = null;//消息的发送人
	private String recordWeeks = null;//消息中表示的时间
	private String fileName = null;//文件的文件名，不包括路径
	private TextView infoText = null;//消息发送日期和时间的文本控件
	private TextView hostText = null;//消息的发送人的文本控件
	/**
	 * Holds the raw byte count from available() first and is replaced by the K value further down
	 * in onCreate.
	 */
	private int fileSizeKb = 0;//文件的大小，单位Kb，
	private int imageWidth = 0;//图片的宽度，用像素表示
	private int imageHeight = 0;//图片的高度，用像素表示
	private Bundle extras = null;//从前一个Activity获取的数据包
	private ImageButton shareButton = null;
	private ImageButton infoButton = null;
	private LinearLayout infoPanel = null;//描述当前图片文件属性的面板
	private LinearLayout topPanel = null;//onTuchEvent动作触发后的顶部控件面板
	public static int sInitialState = 1;
	private LinearLayout bottomPanel = null;//onTuchEvent动作触发后的底部控件面板
	private RelativeLayout touchArea = null;//主视图下面的浮动灰色区域，用于捕获一些输入事件
	private File file = null;//文件对象
    private TextView pathText = null;
    private TextView sizeText = null;
    private TextView sizeKbText = null;
    private TextView nameText = null;
    public int infoPanelState = 0;
    public int panelState = 0;
    public int pendingOffset = 0;
    /**
     * These static getters take the instance because the panels and path are private and the
     * listener classes need them.
     */
    public static LinearLayout getTopPanel(MyImageSwitcher instance){
		return instance.topPanel;
	}
	public static LinearLayout getBottomPanel(MyImageSwitcher instance){
		return instance.bottomPanel;
	}
	public static LinearLayout getInfoPanel(MyImageSwitcher instance){
		return instance.infoPanel;
	}
	public static String getFilePath(MyImageSwitcher instance){
		return instance.filePath;
	}	
    /**
     * The ImageSwitcher calls this after setFactory to build each child it switches between; the
     * black background fills the margins that FIT_CENTER leaves.
     */
    public View makeView(){
        ImageView iView = new ImageView(this);
        iView.setBackgroundColor(Color.BLACK);
        iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
        return iView;
    }
    private Cursor cursor = null;
    private ImageItem selectedItem = null;
    private ChatDbHelper database = null;
	/**
	 * Needs extras with at least "file_path"; the path is used for the file name, the stream and
	 * the displayed URI.
	 */
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.image_switcher);//布局
		hostText = (TextView)findViewById(R.id.host_text);//获取发送者文本控件
		indexText = (TextView)findViewById(R.id.image_index_text);//获取索引文本空控件
		infoText = (TextView)findViewById(R.id.info_text);//获取日期文本控件
		shareButton = (ImageButton)findViewById(R.id.share);//获取分享按钮控件
		shareButton.setOnClickListener(new ImageSwitcherClickListener(this));
		infoButton = (ImageButton)findViewById(R.id.info);//获取信息面板按钮控件
		infoButton.setOnClickListener(new ImageSwitcherClickListener(this));
		pathText = (TextView)findViewById(R.id.pathText);
		sizeText = (TextView)findViewById(R.id.width_height_text);
		sizeKbText = (TextView)findViewById(R.id.size_kb_text);
		nameText = (TextView)findViewById(R.id.raw_name_text);
		infoPanel = (LinearLayout)findViewById(R.id.info_panel);
		infoPanel.setVisibility(View.GONE);
		topPanel = (LinearLayout)findViewById(R.id.top_panel);//默认隐藏
		topPanel.setVisibility(View.INVISIBLE);
		bottomPanel = (LinearLayout)findViewById(R.id.bottom_panel);//默认隐藏
		bottomPanel.setVisibility(View.INVISIBLE);
		touchArea = (RelativeLayout)findViewById(R.id.relative_panel);//浮动灰色区域
		imageSwitcher = (ImageSwitcher)findViewById(R.id.image_view);//图片控件
		// The factory has to be set before any image is shown, because the switcher builds its
		// child views from it.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));	
		database = new ChatDbHelper(AvataApplication.getInstance());
		extras = this.getIntent().getExtras();
		filePath = extras.getString("file_path");//文件的路径
		recordTime = extras.getString("record_time");//消息的时间	
		recordHost = extras.getString("record_host");//消息的发送人	
		recordWeeks = extras.getString("record_weeks");//消息时间的中文文本	
		// For "/sdcard/winho/image/a.jpg" the last '/' is found and the substring after it gives
		// "a.jpg"; a path with no '/' yields -1 and so the whole string.
		int filePathIndex = filePath.lastIndexOf("/");//获取文件路径中最后一个'/'出现的位置
		fileName = filePath.substring(filePathIndex + 1,filePath.length());//根据'/'最后一次出现的位置，计算文件名
		file = new File(filePath);
	    try {
			imageStream = new FileInputStream(file);
			// The stream has just been opened, so the bytes still available equal the file size.
			fileSizeKb = imageStream.available();//获取文件大小
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Nothing to show: the viewer closes.
			finish();
			return;
	    } catch (IOException e) {
			e.printStackTrace();
		}
        // The division is integer and truncates before rounding: 1999 bytes gives 1, and anything
        // under 1000 bytes gives 0.
        fileSizeKb = Math.round(fileSizeKb / 1000); //计算文件大小，按kb显示	
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes from the same stream that was only queried with available(), so reading starts
        // at the first byte.
        currentBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
        try {
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        imageWidth = currentBitmap.getWidth();
        imageHeight = currentBitmap.getHeight();
        // The bitmap is only needed for its width and height, so its pixel memory is freed at
        // once; the view loads the file again from the URI.
        currentBitmap.recycle();
        //更新浮动信息面板信息
        pathText.setText(getString(R.string.file_path_label) + filePath);
        nameText.setText(getString(R.string.file_name_label) + fileName);
        sizeText.setText(getString(R.string.file_size_label) + imageWidth + "*" + imageHeight);
        sizeKbText.setText(getString(R.string.file_capacity_label) + fileSizeKb + "K");
        //更新浮动顶部面板信息
        hostText.setText(recordHost);
	    infoText.setText(getString(R.string.last_receive_label) + recordTime + " " + recordWeeks);
        //开始显示图片
        imageSwitcher.setImageURI(Uri.parse(filePath));
		touchArea.setOnTouchListener(new ImageSwitcherTouchListener(this));//捕获屏幕触摸事件
	}

	/**
	 * 此方法用于重定向选择结果处理行为，除了正常的图片显示外，还可以
	 * 加其他附加的显示，例如图片文件的创建时间信息，文件原始路径信息等
	 * 这里直接在标题栏来产生效果
	 */
	public void onItemSelected(AdapterView parent, View v, int position,long id) {
		selectedItem = (ImageItem) parent.getItemAtPosition(position);
		currentPath = selectedItem.getPath();
		Log.i("A",String.valueOf(position));
		// The trimmed path is the only argument bound into the summary query.
		String[] selectionArgs = new String[]{selectedItem.getPath().toString().trim()};
		cursor = database.rawQuery(MessageProvider.selectSummarySql, selectionArgs);
		// Only the first row is used: column 0 is a time string turned into a weekday name, column
		// 1 the sender, and the first 11 characters of column 2 go to the host text.
		if(cursor != null && cursor.moveToNext() && cursor.getCount() > 0){
			String time = Conversation.getWeekdayName(cursor.getString(0));
			String sender = cursor.getString(1);
			infoText.setText(getString(R.string.last_receive_label) + sender +" "+ time);
			String path = cursor.getString(2).substring(0,11);
			hostText.setText(path);
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		// Position is zero-based, so position 3 with 10 items reads "4 of 10".
		indexText.setText((position + 1) + " of " + GalleryAdapter.count);
		try {
			imageStream = new FileInputStream(new File(currentPath));
			try{
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        // A sample size of 2 halves each side, so a 2000*1500 image decodes to 1000*750, a
		        // quarter of the pixels.
		        opts.inSampleSize = 2;
		        currentBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
				currentDrawable = new BitmapDrawable(currentBitmap);
				imageSwitcher.setImageDrawable(currentDrawable);
			}catch(OutOfMemoryError e){}
			// Reached whether decoding worked or not, because the OutOfMemoryError catch is nested
			// inside.
			imageStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void onNothingSelected(AdapterView parent) {
	}
}
