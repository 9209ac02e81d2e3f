package cn.melleza.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.system.AvataApplication;

import java.io.File;
import java.util.Arrays;

import org.jivesoftware.smackx.packet.VCard;

import unnamed.AvatarNoOpListener;
import unnamed.AvatarPickListener;
import unnamed.AvatarResetListener;
import unnamed.AvatarResetSecondaryListener;
import unnamed.AvatarSaveListener;
import unnamed.AvatarSaveSecondaryListener;
import unnamed.DialogCancelListener;
import unnamed.GenderSelectListener;
import unnamed.ImageUtils;
import unnamed.MiddleNameSaveListener;
import unnamed.NicknameSaveListener;
import unnamed.NoOpDialogListener;
import unnamed.PersonalInfoActionListener;
import unnamed.PersonalInfoSecondActionListener;
import unnamed.PersonalInfoSubmitClickListener;
import unnamed.PersonalInfoThirdActionListener;
import unnamed.PersonalInfoUpdateClickListener;
import unnamed.PersonalInformationCancelListener;
import unnamed.SaveInfoClickListener;
import unnamed.XmppConnectionProvider;

/**
 * The user's own vCard: nickname, signature (the NOTE field), gender (kept in the middle name)
 * and avatar. Each edit goes through a listener that saves the vCard to the server and, when the
 * save fails, puts the last saved value back on the screen.
 */
public class PersonalInformation extends Activity {

	/** Request of the camera capture (AvatarPickListener item 0); the photo is cropped next. */
	private static final int PICK_REQUEST_CODE = 1;
	/** Request of the album pick with crop (item 1); the picture lands in the camera file. */
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int CROP_REQUEST_CODE = 3;

	/** The own vCard; VCardLoadTask loads it when the buddy list starts and then sets loaded. */
	public static VCard vCard = new VCard();
	public static boolean loaded = false;
	/** Nickname saved on this screen; BuddyList shows it in its header. */
	public static String savedNickname;
	/** Values as last loaded or saved; a failed save shows them again. */
	public static String nickName;
	public static String middleName;
	public static String note;
	public static Bitmap avatarBitmap;
	public static byte[] avatarBytes;

	public String noteInput;
	/** The vCard field of the signature. */
	public String noteKey = "NOTE";
	public String nicknameInput;
	/** Gender chosen in the single-choice dialog, saved by MiddleNameSaveListener. */
	public String pendingGender;
	public ImageView avatarView;

	private TextView nicknameView;
	private TextView noteView;
	private TextView middleNameView;
	private XmppConnectionProvider connectionProvider;
	private File cameraFile;
	private File cropFile;
	private Bitmap cameraBitmap;
	private Bitmap cropBitmap;
	private Uri imageUri;

	public static TextView getNoteView(PersonalInformation information) {
		return information.noteView;
	}

	public static TextView getNicknameView(PersonalInformation information) {
		return information.nicknameView;
	}

	public static TextView getMiddleNameView(PersonalInformation information) {
		return information.middleNameView;
	}

	public static XmppConnectionProvider getConnectionProvider(PersonalInformation information) {
		return information.connectionProvider;
	}

	public static File getCameraFile(PersonalInformation information) {
		return information.cameraFile;
	}

	public static File getCropFile(PersonalInformation information) {
		return information.cropFile;
	}

	public static Bitmap getCameraBitmap(PersonalInformation information) {
		return information.cameraBitmap;
	}

	public static Bitmap getCropBitmap(PersonalInformation information) {
		return information.cropBitmap;
	}

	public static void setImageUri(PersonalInformation information, Uri uri) {
		information.imageUri = uri;
	}

	public static Uri getImageUri(PersonalInformation information) {
		return information.imageUri;
	}

	public static int getPickRequestCode() {
		return PICK_REQUEST_CODE;
	}

	public static int getCameraRequestCode() {
		return CAMERA_REQUEST_CODE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_information);

		connectionProvider = XmppConnectionProvider.getInstance();
		cameraFile = new File(Environment.getExternalStorageDirectory(), "avatar_camera.jpg");
		cropFile = new File(Environment.getExternalStorageDirectory(), "avatar_crop.jpg");

		avatarView = (ImageView) findViewById(R.id.avatar);
		nicknameView = (TextView) findViewById(R.id.nickname);
		noteView = (TextView) findViewById(R.id.note);
		middleNameView = (TextView) findViewById(R.id.gender);

		// Loaded here only when VCardLoadTask has not loaded it yet; a failure is only logged.
		if (!loaded) {
			try {
				vCard.load(connectionProvider.getConnection());
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		nickName = vCard.getNickName();
		middleName = vCard.getMiddleName();
		note = vCard.getField(noteKey);
		avatarBytes = vCard.getAvatar();
		avatarBitmap = avatarBytes != null ? ImageUtils.decodeBytes(avatarBytes) : null;

		nicknameView.setText(nickName);
		noteView.setText(note);
		middleNameView.setText(middleName);
		if (avatarBitmap != null) {
			avatarView.setImageBitmap(avatarBitmap);
		} else {
			avatarView.setImageResource(R.drawable.def_photo_big);
		}

		findViewById(R.id.nickname_row).setOnClickListener(new PersonalInfoActionListener(this));
		findViewById(R.id.note_row).setOnClickListener(new PersonalInfoSecondActionListener(this));
		findViewById(R.id.gender_row).setOnClickListener(new PersonalInfoThirdActionListener(this));
		avatarView.setOnClickListener(new PersonalInfoUpdateClickListener(this));
		findViewById(R.id.change_avatar).setOnClickListener(new PersonalInfoSubmitClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 0: 随传感器, 1: 竖屏, 2: 横屏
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
	 * Input dialog for a new nickname; OK saves it with NicknameSaveListener.
	 */
	public void showNicknameDialog() {
		View loadView = LayoutInflater.from(this).inflate(R.layout.personal_info_dialog, null);
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(loadView);

		((TextView) loadView.findViewById(R.id.info_dialog_title)).setText(R.string.nickname_label);
		EditText input = (EditText) loadView.findViewById(R.id.info_dialog_input);
		loadView.findViewById(R.id.info_dialog_ok).setOnClickListener(
				new NicknameSaveListener(this, input, dialog));
		loadView.findViewById(R.id.info_dialog_cancel).setOnClickListener(
				new DialogCancelListener(this, dialog));
		dialog.show();
	}

	/**
	 * Input dialog for a new signature; OK saves it with SaveInfoClickListener.
	 */
	public void showNoteDialog() {
		View loadView = LayoutInflater.from(this).inflate(R.layout.personal_info_dialog, null);
		Dialog dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(loadView);

		((TextView) loadView.findViewById(R.id.info_dialog_title)).setText(R.string.signature_label);
		EditText input = (EditText) loadView.findViewById(R.id.info_dialog_input);
		loadView.findViewById(R.id.info_dialog_ok).setOnClickListener(
				new SaveInfoClickListener(this, input, dialog));
		loadView.findViewById(R.id.info_dialog_cancel).setOnClickListener(
				new PersonalInformationCancelListener(this, dialog));
		dialog.show();
	}

	/**
	 * Gender chooser. The items are in the order GenderSelectListener reads them; OK with no new
	 * choice saves the current gender again.
	 */
	public void showSingleChoiceDialog() {
		String[] items = { getString(R.string.no_limit), getString(R.string.male),
				getString(R.string.female) };
		pendingGender = middleName;
		new AlertDialog.Builder(this)
				.setTitle(R.string.gender_label)
				.setSingleChoiceItems(items, Arrays.asList(items).indexOf(middleName),
						new GenderSelectListener(this))
				.setPositiveButton(R.string.Button_OK, new MiddleNameSaveListener(this))
				.setNegativeButton(R.string.Button_Cancel, new NoOpDialogListener(this))
				.show();
	}

	/**
	 * Camera (item 0) or albums (item 1), in the order AvatarPickListener reads them.
	 */
	public void showAvatarSourceDialog() {
		String[] items = { getString(R.string.pic_camera), getString(R.string.pic_album) };
		new AlertDialog.Builder(this)
				.setTitle(R.string.chooser_title1)
				.setItems(items, new AvatarPickListener(this))
				.setNegativeButton(R.string.Button_Cancel, new AvatarNoOpListener(this))
				.show();
	}

	/**
	 * The camera's photo is cropped square into the crop file. A cropped picture, from the crop
	 * or from the albums, is shown on the avatar and offered for saving: OK saves it to the vCard,
	 * Cancel shows the loaded avatar again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_REQUEST_CODE) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			intent.putExtra("outputFormat", "JPEG");
			startActivityForResult(intent, CROP_REQUEST_CODE);
		} else if (requestCode == CAMERA_REQUEST_CODE) {
			cameraBitmap = BitmapFactory.decodeFile(cameraFile.getPath());
			avatarView.setImageBitmap(cameraBitmap);
			new AlertDialog.Builder(this)
					.setTitle(R.string.avatar_save_confirm)
					.setPositiveButton(R.string.Button_OK, new AvatarSaveListener(this))
					.setNegativeButton(R.string.Button_Cancel, new AvatarResetListener(this))
					.show();
		} else if (requestCode == CROP_REQUEST_CODE) {
			cropBitmap = BitmapFactory.decodeFile(cropFile.getPath());
			avatarView.setImageBitmap(cropBitmap);
			new AlertDialog.Builder(this)
					.setTitle(R.string.avatar_save_confirm)
					.setPositiveButton(R.string.Button_OK, new AvatarSaveSecondaryListener(this))
					.setNegativeButton(R.string.Button_Cancel, new AvatarResetSecondaryListener(this))
					.show();
		}
	}
}
