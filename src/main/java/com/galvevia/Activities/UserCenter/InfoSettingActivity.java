/*
 * Shows and edits the logged-in user's profile: nickname, phone and avatar, plus entries for
 * password change, whisper name and logout. An avatar change runs through a chain of activity
 * results. A camera shot or gallery pick is cropped to a 150×150 square, the bitmap the crop
 * returns is written to a local JPEG, and uploadAvatar sends that file on a background thread,
 * passing the remote URL back to the UI thread through a Handler. A nickname edit goes through a
 * dialog that validates the text and then sends a RequestUpdateNicknameOperation on the scheduler.
 * The cached avatar and nickname in User change only after a successful reply, and the
 * isAvatarRefresh flag makes a back press return RESULT_OK.
 */
package com.galvevia.Activities.UserCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.SelectImageDialog;
import com.galvevia.Image.ImageLoader;
import com.galvevia.MXing;
import com.galvevia.Network.MediaUploadClient;
import com.galvevia.Network.NetworkConfig;
import com.galvevia.Network.UploadException;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestUpdateNicknameOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.FileUtility;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.MashupAppUtils;
import com.galvevia.View.WebImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class InfoSettingActivity extends MXingNetworkActivity
{
    /**
     * Kept so anonymous listeners, callbacks and the Handler can reach the activity for toasts and
     * User access.
     */
    private Context context;
    private WebImageView avatarView;
    private TextView nicknameView;
    private TextView phoneView;
    /**
     * One client is shared by every upload thread this activity starts.
     */
    private final MediaUploadClient uploader = new MediaUploadClient();
    /**
     * Set to true only after an avatar upload returns a real URL; onBackPressed reads it to report
     * the change to the caller.
     */
    private boolean isAvatarRefresh = false;

    /**
     * Sentinel the upload thread posts when no URL was obtained; the Handler compares the message
     * text against it to tell failure from success.
     */
    private static final String INVALID_REMOTE_URI = "null";

    /**
     * Request codes that let onActivityResult tell apart the camera, gallery, password and crop
     * results.
     */
    private static final int ACTIVITY_REQUEST_TAKE_PHOTO = 1;
    private static final int ACTIVITY_REQUEST_CHOOSE_PHOTO = 2;
    private static final int ACTIVITY_REQUEST_CHANGE_PASSWORD = 3;
    private static final int ACTIVITY_REQUEST_PHOTO_ZOOM = 4;

    /**
     * Ids for the managed dialogs that onCreateDialog builds.
     */
    private static final int DIALOG_UPLOAD_IMAGE = 1;
    private static final int DIALOG_UPLOADING_AVATAR = 2;
    private static final int DIALOG_CHANGE_NICKNAME = 3;
    private static final int DIALOG_UPLOADING_NICKNAME = 4;
    private static final int DIALOG_NEW_UPLOAD_IMAGE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_setting_view);
        navigationBar.setTitle("个人资料设置");

        context = this;

        // Sets the header height to half the screen width, so a 1080 px wide screen gives a 540 px
        // header. When the width is reported as 0, the layout's own height is kept.
        if (DeviceUtility.getInstance(context).getScreenWidth() != 0)
        {
            RelativeLayout topView = (RelativeLayout)findViewById(R.id.top_view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)topView.getLayoutParams();
            lp.height = DeviceUtility.getInstance(context).getScreenWidth() / 2;
            topView.setLayoutParams(lp);
        }

        nicknameView = (TextView)findViewById(R.id.nickname);
        phoneView = (TextView)findViewById(R.id.phone);
        avatarView = (WebImageView)findViewById(R.id.avatar);

        // An empty nickname shows a placeholder; an empty phone leaves the phone view with
        // whatever text the layout gives it.
        if (TextUtils.isEmpty(User.getUser(this).getNickname()))
        {
        	nicknameView.setText("未设置");
        }
        else
        {
        	nicknameView.setText(User.getUser(this).getNickname());
        }

        if (!TextUtils.isEmpty(User.getUser(this).getPhoneNum()))
        {
        	phoneView.setText(User.getUser(this).getPhoneNum());
        }

        String avatarUrl = User.getUser(this).getUserAvatar();

        avatarView.setIsCircular(true);
        
        // With no avatar URL, a default drawable is picked from the user id by HelperUtility;
        // otherwise the remote image is loaded into the circular view without animation.
        if (TextUtils.isEmpty(avatarUrl))
        {
        	avatarView.setImageResource(HelperUtility.getDefaultAvatarId(User.getUser(this).getUserId()));
        }
        else
        {
        	avatarView.setNeedEncrypt(false);
        	avatarView.setIsShowAnimation(false);
            avatarView.setImageURL(avatarUrl);
            
        	ImageLoader.getInstance(this).showImage(avatarView);
        }

        findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                updateAvatar();
            }
        });

        findViewById(R.id.nickname_view).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDialog(DIALOG_CHANGE_NICKNAME);
            }
        });

        findViewById(R.id.password_view).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ActivityUtility.gotoChangePasswordActivity(InfoSettingActivity.this, ACTIVITY_REQUEST_CHANGE_PASSWORD);
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Logout clears the login flag and then leaves through onBackPressed, so the
                // avatar-changed result is still set there.
                User.getUser(context).setIsLoggedIn(false);

                onBackPressed();
            }
        });
        
        findViewById(R.id.change_whisper_name).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	ActivityUtility.gotoSetWhisperNameActivity(context);
            }
        });
        
        // Any account type other than 0 hides the other_view section.
        if (User.getUser(context).getAccountType() != 0)
        {
        	findViewById(R.id.other_view).setVisibility(View.GONE);
        }
    }

    /**
     * On a device with a camera, a chooser dialog offers camera or gallery; without one, the
     * gallery opens directly.
     */
    private void updateAvatar()
    {
        if (MXing.HasCamera)
        {
            showDialog(DIALOG_NEW_UPLOAD_IMAGE);
        }
        else
        {
            selectPhoto();
        }
    }

    private void takePhoto()
    {
        MashupAppUtils.takePhoto(this, ACTIVITY_REQUEST_TAKE_PHOTO);
    }

    private void selectPhoto()
    {
        MashupAppUtils.choosePhoto(this, ACTIVITY_REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Starts the system crop activity on the image. Because of return-data, the cropped picture
     * comes back as a Bitmap in the result's "data" extra, which saveImageFromCamera reads under
     * ACTIVITY_REQUEST_PHOTO_ZOOM.
     */
    private void startPhotoZoom(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ACTIVITY_REQUEST_PHOTO_ZOOM);
    }

    /**
     * Turns the image URI into a local filesystem path for the uploader. A content URI is looked
     * up in the MediaStore DATA column. Any other URI, such as the file URI built from the saved
     * crop, uses getPath directly. If the lookup finds no row or no such column, the getPath value
     * is kept.
     */
    private void finishAddImage(Uri imageUri)
    {
        String imagePath = imageUri.getPath();

        if (imageUri.toString().startsWith("content://"))
        {
            String[] proj = { MediaStore.Images.Media.DATA };
            // managedQuery ties the cursor's lifecycle to the activity, so it is not closed here.
            Cursor cursor = managedQuery(imageUri, proj, null, null, null);

            if (cursor != null)
            {
                try
                {
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (cursor.moveToFirst())
                    {
                        imagePath = cursor.getString(idx);
                    }
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }

        uploadAvatar(imagePath);
    }

    /**
     * Uploads the file off the UI thread and shows the uploading dialog until the Handler gets the
     * result.
     */
    private void uploadAvatar(final String imagePath)
    {
        // A Handler made with no arguments binds to the calling thread's looper. Here that is the
        // UI thread, so handleMessage may update views and dialogs.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // On success, the URL is stored in User, the image view is forced to reload from
                // the new URL, and the flag is set so leaving the screen reports the change.
                if (((String) msg.obj).equals(INVALID_REMOTE_URI))
                {
                    Toast.makeText(context, "上传失败,请重试.", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    User.getUser(context).setUserAvatar((String) msg.obj);
                    avatarView.setNeedEncrypt(false);
                    avatarView.setIsRefresh(true);
                    avatarView.setImageURL((String) msg.obj);
                    ImageLoader.getInstance(context).showImage(avatarView);
                    
                    isAvatarRefresh = true;
                }
                // Dismissed in both branches, so the dialog closes whether the upload worked or
                // failed.
                dismissDialog(DIALOG_UPLOADING_AVATAR);
            }
        };
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // Starts as the sentinel, so any caught exception leads to the failure toast.
                String remotePath = INVALID_REMOTE_URI;
                try
                {
                    remotePath = uploader.uploadAvatarFile(User.getUser(context).getUserId(), Uri.parse(imagePath));

                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (UploadException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.obj = remotePath;
                handler.sendMessage(msg);
            }
        });
        // Calling showDialog after start is still in order: the Handler's message cannot be
        // handled until this UI-thread method returns, so the dismissal always comes after the
        // show.
        thread.start();

        showDialog(DIALOG_UPLOADING_AVATAR);
    }

    /**
     * Reads the Bitmap from the result's "data" extra, which holds either the camera's image or
     * the crop output. It writes the Bitmap as a JPEG at quality 100 to a new file and returns
     * that file. It returns null when there are no extras or when any step throws; in that case a
     * partly written file is deleted.
     */
    private File saveImageFromCamera(Intent data)
    {
        Bundle bundle = data.getExtras();

        File imageFile = null;

        if (bundle != null)
        {
            try
            {
                Bitmap bitmap = (Bitmap)bundle.getParcelable("data");

                // The name comes from the current time in milliseconds, so a capture followed by a
                // crop produces two separate files.
                String imageName = NetworkConfig.getLocalImageFileName(String.valueOf(new Date().getTime()));

                imageFile = FileUtility.getImageFile(imageName);
                FileOutputStream bitmapStream = new FileOutputStream(imageFile);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);

                bitmapStream.flush();
                bitmapStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (imageFile != null)
                {
                    try
                    {
                        imageFile.delete();
                    }
                    catch (Exception e1)
                    {
                    }
                }
                imageFile = null;
            }
        }

        return imageFile;
    }

    /**
     * Shows the updating dialog and sends the new nickname for the current user id. Only a "1"
     * result updates the on-screen label and the cached User nickname.
     */
    private void updateNickname(final String nickname)
    {
    	showDialog(DIALOG_UPLOADING_NICKNAME);
    	
    	String userId = User.getUser(context).getUserId();

        getScheduler().sendOperation(
        			new RequestUpdateNicknameOperation(userId, nickname, new WebOperation.WebOperationCallback()
        			{
        				public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data)
        				{
        					dismissDialog(DIALOG_UPLOADING_NICKNAME);
        					
        					RequestUpdateNicknameOperation.UpdateNicknameResult result = (RequestUpdateNicknameOperation.UpdateNicknameResult)data.getResponseContent();

        					// A reply with no parsed content is treated as a network failure,
        					// which shows the default network error toast.
        					if (result == null)
        					{
        						operationExecutedFailed(operation, null);
        					}
        					else
        					{
        						// A non-empty server message is shown before the success or
        						// failure toast.
        						if (!TextUtils.isEmpty(result.message))
        						{
        							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        						}
        						if (result.result.equals("1"))
        						{
        							Toast.makeText(context, "修改成功!", Toast.LENGTH_SHORT).show();
        							nicknameView.setText(nickname);
        							
        							User.getUser(context).setNickname(nickname);
        						}
        						else
        						{
        							Toast.makeText(context, "修改失败!", Toast.LENGTH_SHORT).show();
        						}
        					}
        				}

        				public void operationExecutedFailed(WebOperation operation, Exception exception)
        				{
        					dismissDialog(DIALOG_UPLOADING_NICKNAME);

        					Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
        				}
        			}));
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_UPLOADING_AVATAR:
                dialog = CustomDialog.show(this, getString(R.string.uploading), false, null);
                break;
            
            case DIALOG_UPLOADING_NICKNAME:
                dialog = CustomDialog.show(this, getString(R.string.updating), false, null);
                break;
                
            case DIALOG_NEW_UPLOAD_IMAGE:
                // Each option starts its activity and then closes the chooser; the result arrives
                // later in onActivityResult.
                dialog = SelectImageDialog.show(this, new SelectImageDialog.OnTakePhotoViewClickListener()
                {
                    public void onClick()
                    {
                        takePhoto();
                        dismissDialog(DIALOG_NEW_UPLOAD_IMAGE);
                    }
                }, new SelectImageDialog.OnSelectImageViewClickListener()
                {
                    public void onClick()
                    {
                        selectPhoto();
                        dismissDialog(DIALOG_NEW_UPLOAD_IMAGE);
                    }
                });
                break;
                
            case DIALOG_UPLOAD_IMAGE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择图片");
                // Item 0 starts the camera and item 1 the gallery, both with the same request
                // codes as the newer chooser.
                builder.setItems(new String[] { "拍照", "从相册中选择" }, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                takePhoto();
                                break;

                            case 1:
                                selectPhoto();
                                break;

                            default:
                                break;
                        }
                    }
                }).setPositiveButton("取消", null).setCancelable(true);
                dialog = builder.create();
                break;
                
            case DIALOG_CHANGE_NICKNAME:
            	// Managed dialogs are created once per id and then reused. The field is filled
            	// with the nickname only when this dialog is first built.
            	final EditText et = new EditText(context);
    			et.setInputType(InputType.TYPE_CLASS_TEXT);
    			et.setSingleLine(true);
    			et.setText(User.getUser(context).getNickname());
    			
    			// Asks the system to show the soft keyboard for the nickname field.
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    			
    			AlertDialog.Builder nicknameBuilder = new AlertDialog.Builder(context);
    			nicknameBuilder.setTitle("请填写新昵称");
    			nicknameBuilder.setIcon(android.R.drawable.ic_dialog_info);
    			nicknameBuilder.setView(et);
    			nicknameBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    			{
    				
    				public void onClick(DialogInterface dialog, int which)
    				{
    					// Trims the text and removes every ASCII space, so " a b " becomes "ab".
    					String name = et.getEditableText().toString().trim().replace(" ", "");
    					
    					// Rules in order: not empty, different from the current nickname, then
    					// between 4 and 14 as measured by HelperUtility.getLenOfString. Only text
    					// that passes all of them is sent.
    					if (name.equals(""))
    					{
    						Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
    					}
    					else if (name.equals(User.getUser(context).getNickname()))
    					{
    						Toast.makeText(context, "请填写新昵称", Toast.LENGTH_SHORT).show();
    					}
    					else
    					{
    						int length = HelperUtility.getLenOfString(name);
    						if (length < 4)
    						{
    							Toast.makeText(context, "昵称至少4个字符，1个汉字算2个字符", Toast.LENGTH_SHORT).show();
    						}
    						else if (length > 14)
    						{
    							Toast.makeText(context, "昵称至多14个字符，1个汉字算2个字符", Toast.LENGTH_SHORT).show();
    						}
    						else
    						{
    							updateNickname(name);
    						}
    					}
    					
    				}
    			}).setNegativeButton("取消", null).setCancelable(true);
    			
    			dialog = nicknameBuilder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Handles only RESULT_OK, so a cancelled camera, gallery or crop step stops the avatar chain
     * silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            File imageFile;
            Uri imageUri;

            switch (requestCode)
            {
                case ACTIVITY_REQUEST_CHOOSE_PHOTO:
                    // A gallery pick is cropped directly from its returned URI; a null or empty
                    // URI shows the save failure toast.
                    imageUri = data.getData();

                    if (imageUri != null && !imageUri.equals(Uri.EMPTY))
                    {
                        startPhotoZoom(imageUri);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                    }

                    break;

                case ACTIVITY_REQUEST_TAKE_PHOTO:
                    // A camera shot is first saved from its Bitmap extra, and the saved file is
                    // then cropped.
                    imageFile = saveImageFromCamera(data);

                    if (imageFile != null)
                    {
                        imageUri = Uri.fromFile(imageFile);

                        if (imageUri == null || Uri.EMPTY.equals(imageUri))
                        {
                            Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            startPhotoZoom(Uri.fromFile(imageFile));
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                    }
                    break;

                case ACTIVITY_REQUEST_PHOTO_ZOOM:
                    // The crop's Bitmap is saved to a new file, which then goes to upload.
                    imageFile = saveImageFromCamera(data);

                    if (imageFile != null)
                    {
                        imageUri = Uri.fromFile(imageFile);

                        if (imageUri == null || Uri.EMPTY.equals(imageUri))
                        {
                            Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            finishAddImage(Uri.fromFile(imageFile));
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
	public void onBackPressed()
	{
		// Reports RESULT_OK only if an avatar upload succeeded while this screen was open, so the
		// caller can refresh its avatar.
		if (isAvatarRefresh)
		{
			setResult(RESULT_OK);
		}
		
		super.onBackPressed();
	}
}
