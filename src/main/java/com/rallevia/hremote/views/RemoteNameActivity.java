/*
 * Lets the user name a remote and pick its icon, either editing an existing Userremote row (state
 * 0) or building a new one for a rid passed in the intent (any other state). onCreate reads the
 * intent extras into static fields and fills the name field and icon button from the database and
 * icon folders. Touching the icon opens a dialog that starts a gallery pick or a camera capture.
 * Either result goes through a crop request back to onActivityResult, which saves the bitmap as a
 * PNG and stores its filename on needModifyRemote. Confirm inserts or updates that row, and both
 * confirm and back open RemoteMainFragmentActivity.
 */
package com.rallevia.hremote.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Remoteinfo;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoteNameActivity  extends SuperActivity{
	private ImageButton button ;
	private ImageView bgButtonView;
	/**
	 * Camera output file a.jpg in the external storage root; the camera writes here and the
	 * PHOTO_REQUEST_TAKEPHOTO result crops it from here.
	 */
	private File tempFile;
     EditText nameView ;  
	
	/**
	 * Request codes that onActivityResult uses to tell the pick, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果

	 /**
	  * Side in pixels passed as both outputX and outputY, so every crop is 200 by 200.
	  */
	 private static final int clipX = 200;
	/**
	 * These are static, so they outlive one instance; each onCreate overwrites _id, did and state
	 * from the intent, while rid may keep the previous screen's value.
	 */
	private static int _id=0;
	private static  int did=0;
	private static  int rid=0;
	private static int state=0;
	/**
	 * Row being edited or created; onCreate sets it on both branches, filecopy sets its icon and
	 * confirm writes it to the database.
	 */
	private Userremote needModifyRemote = null;
	MyActivityManager  mActManager;
	
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_remote_name);
	        
	        if(ContextWrap.getSettings().screenPORTRAIT==0)
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        
	        mActManager = MyActivityManager.getInstance();
	        // Registers this screen in the shared activity list, the same list confirm walks to
	        // finish other screens.
	        mActManager.activityList.add(this);
	        bgButtonView=(ImageView) findViewById(R.id.Button_bg);
	        button=(ImageButton) findViewById(R.id.imageButton1);
	        button.setAdjustViewBounds(true);
	        
	        // ACTION_DOWN grays the frame and opens the dialog at once, and ACTION_UP restores it;
	        // returning true for every event means no click handling runs on this button.
	        button.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						bgButtonView.setBackgroundResource(R.drawable.remote_name_bg_gray);
						showDialog();
						break;
					case MotionEvent.ACTION_UP:
							bgButtonView.setBackgroundResource(R.drawable.remote_name_bg);
						break;
					}
					return true;
				}
	        	
	        });
	        
	       //获取遥控器id
	       _id=getIntent().getIntExtra("_id", -1);
	      
	       
	       // Defaults to 0; in the new-remote branch it is replaced by the Remoteinfo row's did
	       // when one exists.
	       did=getIntent().getIntExtra("did", 0);

	       //获取类型
	       state=getIntent().getIntExtra("state", 0);
	       
	       nameView = (EditText)this.findViewById(R.id.editname);
	       tempFile = new File(Environment.getExternalStorageDirectory(), "a.jpg");
	    
	       
	       if(state==0)
	       {
	    	   // Precondition: the intent carries the _id of an existing row, because the first
	    	   // result is taken without a size check (a missing extra gives -1).
	    	   List<Userremote> remotes= (List<Userremote>) SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{String.valueOf(_id)}, null, null);
	    	   needModifyRemote = remotes.get(0);
	    	  
	    	   rid = needModifyRemote.rid;
	    	   //判断遥控器图片是否存在，不存在则取默认图片（优先在个人文件夹中找，没找到再去系统自带的文件夹找）
	    	   String filename_abs = FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/remotes/icon") +"/" +needModifyRemote.icon;
	    	   // If the icon is in neither folder, the button keeps the background from the
	    	   // layout.
	    	   File file = new File(filename_abs);
	    	   if (file.exists()&&file.isFile()) {
	    		   button.setBackgroundDrawable(Drawable.createFromPath(filename_abs));   
			   }
	    	   else
	    	   {
	    		   filename_abs = FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/device/icon") +"/" +needModifyRemote.icon;
	    		   file = new File(filename_abs);
	    		   if (file.exists()&&file.isFile()) {
	    			   button.setBackgroundDrawable(Drawable.createFromPath(filename_abs));
	    		   }
	    	   }

	    	   // Long names shrink the text, e.g. an 8-character name is shown at size 18.
	    	   if(needModifyRemote.name.length() > 7){
	    		   nameView.setTextSize(18);
	    	   }

	    	   nameView.setText(needModifyRemote.name);
	    	   // Puts the cursor after the last character so typing appends.
	    	   nameView.setSelection(needModifyRemote.name.length());
	       }
	       else
	       {
	    	   // Falls back to the static rid left from an earlier use of this screen when the
	    	   // extra is absent.
	    	   rid=getIntent().getIntExtra("rid", rid);

	    	   needModifyRemote = new Userremote();
	    	   needModifyRemote.rid = rid;


	    	   List<Remoteinfo> remotes= (List<Remoteinfo>) SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[]{String.valueOf(rid)}, null,null);
	    	   // With no Remoteinfo row, did stays at the intent value.
	    	   if (remotes!=null && remotes.size()>0){
	    		   did=remotes.get(0).did;
	    	   }

	    	   // When did is 0 no device icon is loaded and icon stays at the Userremote default
	    	   // until a photo is cropped.
	    	   if(did != 0){
	    		   List<Device> devices=(List<Device>) SqlHelper.readFromDb(Device.class, "did=?", new String[]{String.valueOf(did)}, null,null);
			    	
			    	// Needs a Device row for this did, since the first result is taken without a
			    	// size check.
			    	Device device = devices.get(0);

			    	needModifyRemote.icon = device.icon;
			    	// The panel and the list pick their page by the stored device.
			    	needModifyRemote.did = did;

			    	String filename_abs = FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/device/icon") +"/" +device.icon;
			    	 
			    	button.setBackgroundDrawable(Drawable.createFromPath(filename_abs));
		       }

		    	//给新添加的遥控器设置默认名称
		    	
		    	nameView.setText("");
	       }
	        
	      
	      
	        
	        // Opens the soft keyboard on entry so the name can be typed straight away.
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	        
				    
	    }
	 
	 

		// 将裁剪后的图片保存到图标目录
		private void filecopy(Bitmap bitmap) {
			FileOutputStream outputjpg;
			try {
				// The file name is the current time in milliseconds plus .png, saved in the device
				// icon folder, the second folder onCreate searches.
				String savefilename = String.valueOf(System.currentTimeMillis())+".png";
				String saveabsfilename =  FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/device/icon") +"/" +savefilename;
				
				outputjpg = new FileOutputStream(new File(saveabsfilename));
				// PNG is lossless, so the quality value 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputjpg);
				outputjpg.close();
				
				// Set only after a successful write and close, so on an exception the icon keeps
				// its previous value.
				needModifyRemote.icon = savefilename;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	 
		

     @SuppressLint("CutPasteId")
	private void showDialog() {
		
		LayoutInflater inflater = getLayoutInflater();
		
		String title = getString(R.string.sethead);
		
		
		
		ViewGroup  layout  = (ViewGroup) inflater.inflate(
					R.layout.activity_remote_takephoto, null);
			
		// The dialog uses the inflated layout, whose three buttons get their listeners after show.
		final AlertDialog alertDlg = new AlertDialog.Builder(this).setView(layout).setTitle(title).create();
		
		alertDlg.show();
		
		    
			//取消
			Button button_cancel = (Button) layout.findViewById(R.id.text_button1);
			button_cancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				
						alertDlg.dismiss();
					}
			});
			
			//选取图片
			Button button_picture = (Button) layout.findViewById(R.id.text_button2);
			
			button_picture.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					
					alertDlg.dismiss();
					
					// Gallery pick; its result comes back as PHOTO_REQUEST_GALLERY with the chosen
					// image's Uri in data.
					Intent picture = new Intent(Intent.ACTION_PICK, null);  
					picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
					RemoteNameActivity.this.startActivityForResult(picture, PHOTO_REQUEST_GALLERY); 
					
				}
			});
			
			//拍照
			Button button_takephoto = (Button) layout.findViewById(R.id.text_button3);
			
			button_takephoto.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					
					// The camera is started only when external storage is mounted, because its
					// output goes to tempFile there; otherwise a toast shows and the dialog stays
					// open.
					if (ExistSDCard()) {
						
						alertDlg.dismiss();
						
						Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
						// With EXTRA_OUTPUT the photo goes to tempFile, so the camera result is
						// read from that file, not from the returned intent.
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));  
						RemoteNameActivity.this.startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
						
					}
					else {
						Toast.makeText(RemoteNameActivity.this, getString(R.string.nosd), Toast.LENGTH_SHORT).show();
						
					}
				}
			});
	
	}
     
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        // Canceled or failed results do nothing, leaving the current icon unchanged.
	        if (resultCode != RESULT_OK) { 
	            return;  
	        }  
	  
	        switch (requestCode) {  
	        case PHOTO_REQUEST_TAKEPHOTO:  
	            startPhotoZoom(Uri.fromFile(tempFile),clipX);  
	            break;  
	        
	        case PHOTO_REQUEST_GALLERY:  
	            startPhotoZoom(data.getData(),clipX);  
	            break;  
	        
	        case PHOTO_REQUEST_CUT:  
	            // The crop returns its bitmap in the "data" extra because startPhotoZoom sets
	            // return-data to true.
	            Bundle extras = data.getExtras();  
	            if (extras != null) {  
	                Bitmap photo = extras.getParcelable("data");

	                if(photo != null)
	                {
		                //保存图片到本地
		                this.filecopy(photo);
		                
		                //显示图片
		                button.setBackgroundDrawable(null);
		                // Clears the old background and padding so the cropped photo fills the
		                // button.
		                button.setImageBitmap(null);
		                button.setAdjustViewBounds(true);
		                button.setPadding(0, 0, 0, 0);
		                button.setImageBitmap(photo);
	                } 
	               
	                
	            }  
	 
	            break;  
	        default:
	        	break;
	        }  
	    }  
	 

	    /** 
	     * 裁剪图片方法实现 
	     */  
	    private void startPhotoZoom(Uri uri,int x) {  
	        // Crop request at a 1:1 ratio with an x by x output, answered as PHOTO_REQUEST_CUT.
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, "image/*");  
	        // 设置裁剪  
	        intent.putExtra("crop", "true");  
	        // aspectX aspectY 是宽高的比例  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1); 
	        // outputX outputY 是裁剪图片宽高  
	        intent.putExtra("outputX", x);  
	        intent.putExtra("outputY", x);  
	        intent.putExtra("return-data", true);  
	        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
	    }  
	    
	    /**检查SD卡是否存在**/
	    private boolean ExistSDCard() {
	        // True only when external storage is in the mounted state.
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            return true;
	        } else {
	            return false;
	        }
	  
	    }
	    
	
		
		//界面按钮点击事件
		public void onClicked(View v)
		{
			// Handles the back and confirm views by id; other ids do nothing.
			switch(v.getId())
			{
				case R.id.back:
				{
					// Back opens the main screen without saving and without finishing this
					// activity.
					ActivityCutoverHelper activityCutover = new ActivityCutoverHelper(this, RemoteMainFragmentActivity.class);
					activityCutover.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
					activityCutover.startActivity();
				}
				break;
				case R.id.confirm:
				{
					//更新数据
					needModifyRemote.name = nameView.getText().toString();
					needModifyRemote.rid=rid;
					// Every saved row gets status 1.
					needModifyRemote.status=1;
					List<Userremote>  modifyremotes =new ArrayList<Userremote>();
			        modifyremotes.add(needModifyRemote);
					// A new remote is inserted; any other state updates the existing row.
					if(state==1)
					{
						try {
							SqlHelper.insertToDb(modifyremotes);
							//更新sort字段
							List<Userremote> addList= (List<Userremote>) SqlHelper.readFromDb(Userremote.class, "name=?", new String[]{needModifyRemote.name}, null,null);
							Userremote adduserremote=null;
							if (addList!=null && addList.size()>0){
								for(int i=0;i<addList.size();i++){
								adduserremote=addList.get(i);
								}
								adduserremote.sort=adduserremote._id;
								 List<Userremote>  updateaddList =new ArrayList<Userremote>();
								 updateaddList.add(adduserremote);
								 SqlHelper.updateDb(updateaddList);
							}
							//按钮操作界面销毁
							MyActivityManager  mActManager = MyActivityManager.getInstance();
							// Finishes every registered screen whose simple class name is
							// RemotePannelMainActivity.
							for (int i = 0; i < mActManager.activityList.size(); i++) {
								if (mActManager.activityList.get(i).getClass().getSimpleName().equals("RemotePannelMainActivity")) {
									mActManager.activityList.get(i).finish();
							  }
							}
						} catch (Exception e) {
							// Database errors are only printed, and the screen still goes on to
							// the main screen.
							e.printStackTrace();
						}
					}
					else{
						try {
							SqlHelper.updateDb(modifyremotes);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
					ActivityCutoverHelper activityCutover = new ActivityCutoverHelper(this, RemoteMainFragmentActivity.class);
					activityCutover.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
					activityCutover.startActivity();
					
				}
				break;
			}
		}
		
		//手机虚拟键的返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes this screen before opening the main one; true is returned for every
			// key, so no key reaches the default handling.
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				this.finish();

				ActivityCutoverHelper activityCutover = new ActivityCutoverHelper(this, RemoteMainFragmentActivity.class);
				activityCutover.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				activityCutover.startActivity();
			}
			return true;
		}
		
		@Override 
		  public void onPause() {
			 super.onPause();
			 // Analytics pause and resume are paired and both depend on GlobalVar.useUmeng.
			 if(GlobalVar.useUmeng) 
			   MobclickAgent.onPause(this);
		  }

		 @Override 
		  public void onResume() {
		     super.onResume();
		     if(GlobalVar.useUmeng)
		       MobclickAgent.onResume(this);
		   }
}
