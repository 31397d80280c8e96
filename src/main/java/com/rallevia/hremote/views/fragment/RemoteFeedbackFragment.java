/*
 * A feedback screen that collects a contact string and a message, can attach a square photo, and
 * passes the composed report to an Email object when the send button is pressed. onCreateView
 * inflates the layout and calls init, which wires the views. Touching the photo button opens a
 * chooser dialog. Its gallery or camera choice starts an activity, and onActivityResult turns that
 * result into a crop request. It then saves the cropped bitmap as a JPEG and shows it on the
 * button. The fields srcfile and havepicture carry the saved photo from that result path to the
 * send handler, so a picture is attached only after a crop has been saved.
 */
package com.rallevia.hremote.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.Settings;
import com.rallevia.hremote.data.SystemStates;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.util.Email;
import com.rallevia.hremote.views.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RemoteFeedbackFragment extends BaseFragment {
	/**
	 * Request codes let onActivityResult tell apart the camera, gallery and crop results.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Side length in pixels passed to the crop as both outputX and outputY, so every crop comes
	 * back 200x200.
	 */
	private static final int clipX = 200;// 裁剪size
	private static final int PHOTODIALOG = 5;

	private EditText contact = null;
	private EditText content = null;
	private ImageButton sendButton = null;

	private ViewGroup thisView = null;
	/**
	 * Once a crop is saved these stay set, and sending does not reset them, so later sends reuse
	 * the same attachment.
	 */
	private boolean havepicture = false;
	private File srcfile = null;
	private String savefilename = null;

	private Bundle bundle = null;
	private ImageView bgButtonView;
	private ImageButton button;

	/**
	 * The camera app writes into this file, and the crop that follows reads the same path.
	 */
	private File tempFile;

	private void init() {
		if (ExistSDCard()) {
			tempFile = new File(Environment.getExternalStorageDirectory(),
					"a.jpg");
		} else {
			tempFile = new File(Environment.getDataDirectory(), "a.jpg");
		}
		content = (EditText) thisView.findViewById(R.id.content_et);
		contact = (EditText) thisView.findViewById(R.id.user_info_et);
		bgButtonView = (ImageView) thisView.findViewById(R.id.Button_bg);
		button = (ImageButton) thisView.findViewById(R.id.imageButton1);
		button.setAdjustViewBounds(true);
		// Returning true consumes every touch event. The chooser opens on ACTION_DOWN rather than
		// on release, and the background swaps between the pressed and normal drawables.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					bgButtonView.setBackgroundResource(R.drawable.btn_feedback_photograph_d);
					showDialog();
					break;
				case MotionEvent.ACTION_UP:// 放开
					bgButtonView.setBackgroundResource(R.drawable.btn_feedback_photograph_bg);
					break;
				}
				return true;
			}
		});
		sendButton = (ImageButton) thisView
				.findViewById(R.id.email_feedback_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order, so with no network the network toast appears even when
				// the message is empty.
				if (!SystemStates.getInstance().getNet_connect_state()) {
					Toast.makeText(getActivity(),
							getString(R.string.feedback_net_disconnect),
							Toast.LENGTH_SHORT).show();
				} else if (content.getText().length() < 1) {
					Toast.makeText(getActivity(),
							getString(R.string.feedback_info),
							Toast.LENGTH_SHORT).show();
				} else {
					// 发邮箱
					Email email = new Email(getFeedBackContent());
					// Only a picture saved through the crop path gets attached.
					if (havepicture) {
						email.setsrcfile(srcfile);
					}
					email.start();
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.info)
							.setMessage(R.string.feedback_toast_thanks)
							.setPositiveButton(R.string.confirm, null).create();
					dialog.show();
					// Only the message field is cleared; the contact text and any attached photo
					// carry over to the next send.
					content.setText("");
				}
			}
		});

		View backView = thisView.findViewById(R.id.back);
		menuButton = (ImageView) (thisView.findViewById(R.id.back));
		// The menu button gets its marked state only when SystemMessage reports a count above
		// zero.
		if (SystemMessage.getNotReadMessage() > 0) {
			setMenuButton(true);
		}
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).toggle();
			}
		});
	}

	/**
	 * Builds the report as tab-separated label and value pairs joined by CRLF: device model, SDK
	 * level and release, screen size in pixels, app version, contact and message. For example, SDK
	 * 19 with release 4.4.2 gives "19,4.4.2", and a 720 by 1280 screen gives "720x1280".
	 */
	public String getFeedBackContent() {
		String contactStr = contact.getText().toString();
		String contextStr = content.getText().toString();
		Settings settings = ContextWrap.getSettings();
		String softwareVersionStr = settings.versionname;// 应用版本
		String modelString = android.os.Build.MODEL;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sW = dm.widthPixels;// 宽度
		int sH = dm.heightPixels;// 高度
		// The + with "," already turns the int into text, so String.valueOf receives a finished
		// string.
		String version = String.valueOf(android.os.Build.VERSION.SDK_INT + "," // int
				+ android.os.Build.VERSION.RELEASE);
		return "终端类型:" + "\t" + modelString + "\r\n" + "终端系统:" + "\t"
				+ version + "\r\n" + "屏幕分辨率:" + "\t" + sW + "x" + sH + "\r\n"
				+ "APP版本:" + "\t" + softwareVersionStr + "\r\n" + "联系方式:"
				+ "\t" + contactStr + "\r\n" + "反馈内容:" + "\t" + contextStr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces reverse portrait only when screenPORTRAIT is 0; any other value leaves the
		// orientation as it is.
		if (ContextWrap.getSettings().screenPORTRAIT == 0)
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		// Kept so that showDialog can pass it to getLayoutInflater.
		bundle = savedInstanceState;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceBundle) {
		thisView = (ViewGroup) inflater.inflate(
				R.layout.fragment_remote_feedback, root, false);
		init();
		return thisView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Hides the keyboard using the window token of whichever view currently has focus in the
	 * activity.
	 */
	public void toggleSoftInput() {
		InputMethodManager m = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named after the current millisecond time, for
	 * example 1500000000000.jpeg, inside the update folder. The name is stored in savefilename so
	 * that onActivityResult can rebuild the same path. Returns true only if the write and close
	 * complete without an IOException.
	 */
	private boolean filecopy(Bitmap src) {
		FileOutputStream outputjpg;
		boolean r = false;
		try {
			savefilename = String.valueOf(System.currentTimeMillis()) + ".jpeg";

			String iconPath = FilePathHelper.getAbsUpdateFilePath("") + "/"
					+ savefilename;
			// The update folder exists only after a library update has downloaded into it.
			new File(iconPath).getParentFile().mkdirs();
			outputjpg = new FileOutputStream(new File(iconPath));
			src.compress(Bitmap.CompressFormat.JPEG, 100, outputjpg);
			outputjpg.close();
			r = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Builds a chooser with three buttons. The first only dismisses the dialog, the second opens
	 * the image picker on external media, and the third launches the camera with its output going
	 * to tempFile.
	 */
	public void showDialog() {
		ViewGroup viewGroup = (ViewGroup) getLayoutInflater(bundle).inflate(
				R.layout.activity_remote_takephoto, null);
		final AlertDialog selectDialog = new AlertDialog.Builder(getActivity())
				.setView(viewGroup)
				.setTitle(getActivity().getString(R.string.feedback_photo_type))
				.create();
		selectDialog.show();

		Button button1 = (Button) viewGroup.findViewById(R.id.text_button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});

		Button button2 = (Button) viewGroup.findViewById(R.id.text_button2);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

			}
		});

		Button button3 = (Button) viewGroup.findViewById(R.id.text_button3);
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera needs mounted external storage; without it the dialog stays open and
				// a toast is shown instead.
				if (!ExistSDCard()) {
					Toast.makeText(getActivity(),
							getString(R.string.nosd),
							Toast.LENGTH_SHORT).show();
				} else {
					selectDialog.dismiss();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				}
			}
		});
	}

	// 判断是否有SD卡
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requests a 1:1 crop scaled to size by size pixels. Because return-data is true, the crop
	 * comes back as a bitmap under "data" in the result extras rather than as a file.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including a cancel, is ignored and leaves the current picture
		// unchanged.
		if (resultCode != Activity.RESULT_OK)// 取消
		{
		} else {
			switch (requestCode) {
			// The camera wrote its photo to tempFile, so that file's URI is cropped; a gallery
			// pick instead supplies its URI in the returned intent.
			case PHOTO_REQUEST_TAKEPHOTO:
				startPhotoZoom(Uri.fromFile(tempFile), clipX);
				break;

			case PHOTO_REQUEST_GALLERY:
				startPhotoZoom(data.getData(), clipX);
				break;

			case PHOTO_REQUEST_CUT:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					// The path is rebuilt from the savefilename that filecopy just set. The button
					// shows the image and havepicture is set only if that path exists as a regular
					// file.
					if (photo != null && filecopy(photo)) {
						String iconPath = FilePathHelper.getAbsUpdateFilePath("")
								+ "/" + savefilename;
						srcfile = new File(iconPath);
						if (srcfile.exists() && srcfile.isFile()) {
							Drawable drawable = Drawable.createFromPath(iconPath);
							button.setBackgroundDrawable(drawable);
							havepicture = true;
						}
					}

				}
				break;
			default:
				break;
			}
		}
	}

}
