/*
 * Shows one consultation thread as a grouped, pull-to-refresh list and lets the user reply with
 * text or photos, delete the thread or open the screen for rating the doctor. loadProblemDetail
 * fetches the thread, and parseProblemDetail copies its fields into the activity and fills the
 * ProblemPostsAdapter; setBottomPanel then picks the bottom bar from the status. Each reply
 * becomes a LocalProblemPost, numbered by the static localPostId counter and queued in the
 * adapter. appendProblem uploads pending images one at a time through uploadPost, then
 * requestAppend sends the whole queue and passes the outcome to the adapter. A global layout
 * listener works out whether the soft keyboard is open, so that opening the attach panel closes
 * the keyboard and opening the keyboard closes the panel.
 */
package com.galvevia.Activities.Problem;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.ProblemPostsAdapter;
import com.galvevia.Dialog.CopyContextToClipboardDialog;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.CustomSelectDialog;
import com.galvevia.ImagePick.FileTraversal;
import com.galvevia.ImagePick.ImagePickUtil;
import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.Model.ContentType;
import com.galvevia.Model.LocalProblemPost;
import com.galvevia.Model.ProblemDetail;
import com.galvevia.Model.ProblemPost;
import com.galvevia.Model.ProblemPostBatch;
import com.galvevia.Network.MediaUploadClient;
import com.galvevia.Network.NetworkConfig;
import com.galvevia.Network.UploadException;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetProblemDetailOperation;
import com.galvevia.Network.WebOperations.RequestAppendProblemOperation;
import com.galvevia.Network.WebOperations.RequestDeleteProblemOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.FileUtility;
import com.galvevia.Utility.MashupAppUtils;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Built on MXingNetworkActivity, whose getScheduler() carries the detail, append and delete
 * operations sent from here.
 */
public class ProblemDetailActivity extends MXingNetworkActivity {

    /**
     * Intent action for launches from a notification alert. When onCreate sees it, it sets
     * fromPull, and onBackPressed then routes to the tab host.
     */
    public static final String ACTION_FROMALERT = "com.meixing.app.Activities.Problem.ProblemDetailActivity.FROMALERT";
    /**
     * Extras keys read in onCreate. A missing key leaves problemId null and problemStatus 0 until
     * parseProblemDetail replaces both with the server's values.
     */
    public static final String PROBLEM_ID_KEY = "problemId";
    public static final String PROBLEM_STATUS_KEY = "problemStatus";

    /**
     * Request codes handed to the camera, picker and rating screens and matched again in
     * onActivityResult.
     */
    private static final int ACTIVITY_REQUEST_TAKE_PHOTO = 1;
    private static final int ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO = 2;
    private static final int ACTIVITY_REQUEST_ASSESS_DOCTOR = 3;
    
    /**
     * Ids of the managed dialogs built in onCreateDialog and opened with showDialog.
     */
    private static final int DIALOG_APPEND = 1;
    private static final int DIALOG_COPY_CONTEXT_TO_CLIPBOARD = 2;
    private static final int DIALOG_DELETE_PROBLEM = 3;
    private static final int DIALOG_DELETING_PROBLEM = 4;
    /**
     * Page size for the detail request. loadProblemDetail asks for REQUEST_LIMIT + 1 = 2001 posts,
     * starting at startNum.
     */
    private static final int REQUEST_LIMIT = 2000;

    /**
     * Static, so ids keep rising across every instance of this activity while the process lives.
     * Each new local post takes the current value and then increments it, and the upload handler
     * uses that id to find the post again.
     */
    private static int localPostId = 0;

    /**
     * Server status code. setBottomPanel maps it to one of three bottom bars, and onActivityResult
     * sets it to 6 after a rating returns OK.
     */
    private int problemStatus = 0;
    private boolean isMine;
    private String doctorId;
    private String problemId;
    /**
     * Only read and never assigned in this class, so every load starts at offset 0.
     */
    private int startNum = 0;
    
    /**
     * Text captured by the bubble long-click listener, which the copy dialog shows and puts on the
     * clipboard.
     */
    private String strCopyedInClipboard;

    protected CommonRefreshableListView commonListView;
    private ProblemPostsAdapter adapter;
    private Context context;

    // /////////////////////////////////////////////////////////////////////
    // Add UI
    private ImageView addImageView;
    private EditText editView;
    private RelativeLayout backgroundView;
    private InputMethodManager inputManager;
    private LinearLayout addEditBottomView;
    private LinearLayout editBottomView;
    private LinearLayout closeBottomView;
    private LinearLayout assessmentBottomView;

    private ImagePickUtil imagePickUtil;
    private FileTraversal allFileTraversal;
    
    /**
     * Keyboard tracking for the layout listener. initialKeyboardHeightPx is the first obscured
     * height seen, used as the no-keyboard baseline. keyboardHeightPx is the first height that
     * differs from it. lastKeyboardHeightPx holds the previous pass's value, so repeated layouts
     * with the same height are skipped.
     */
    private int initialKeyboardHeightPx = 0;
    private int keyboardHeightPx = 0;
    private int lastKeyboardHeightPx = 0;
    private boolean isShowKeyboard = false;
    /**
     * True while the image attach panel under the edit bar is open. Every showAddView or
     * hideAddView call must be paired with an update of this flag, because the layout listener and
     * the touch handler read it.
     */
    private boolean isShowAddView = false;

    // ///////////////////////////////////////////////////////////////////// End
    // Add UI

    private boolean fromPull = false;

    /**
     * One client shared by every upload thread started from uploadPost.
     */
    private final MediaUploadClient uploader = new MediaUploadClient();

    /**
     * Keeps at most one image upload running at a time. appendProblem sets it before calling
     * uploadPost, and the upload handler clears it.
     */
    private boolean isUploadingImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_detail_view);

        TextView title = (TextView) findViewById(R.id.navigation_title);
        title.setText("咨询详情");

        findViewById(R.id.navigation_left_back_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        
        // The right navigation button only opens the delete confirmation; the request is sent
        // after the user confirms.
        findViewById(R.id.navigation_right_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteProblem();
                    }
                });
        
        // Remembered so the back key can leave to the tab host instead of the previous screen.
        if (ACTION_FROMALERT.equals(this.getIntent().getAction())) {
            fromPull = true;
        }

        context = this;
        backgroundView = (RelativeLayout) findViewById(R.id.problem_detail_view);

        // /////////////////////////////////////////////////////////////////////
        // Add UI
        addEditBottomView = (LinearLayout) findViewById(R.id.below_edit_add_view);
        editView = (EditText) findViewById(R.id.edit);
        addImageView = (ImageView) findViewById(R.id.add_view);
        editBottomView = (LinearLayout) findViewById(R.id.bottom_edit_view);
        closeBottomView = (LinearLayout) findViewById(R.id.bottom_close_view);
        assessmentBottomView = (LinearLayout) findViewById(R.id.bottom_assessment_view);
        // All three bottom bars start hidden. setBottomPanel shows exactly one of them once the
        // detail has loaded.
        editBottomView.setVisibility(View.GONE);
        closeBottomView.setVisibility(View.GONE);
        assessmentBottomView.setVisibility(View.GONE);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // ///////////////////////////////////////////////////////////////////// End
        // Add UI
        
        final Bundle extras = getIntent().getExtras();

        // containsKey is checked first so that an absent status keeps the field's default of 0.
        if (extras != null && extras.containsKey(PROBLEM_STATUS_KEY)) {
            problemStatus = extras.getInt(PROBLEM_STATUS_KEY);
        }

        if (extras != null && extras.containsKey(PROBLEM_ID_KEY)) {
            problemId = extras.getString(PROBLEM_ID_KEY);
        }

        // The retry button and pull-to-refresh both reload with isRefresh true, which clears the
        // adapter first. Load-more is disabled below, so onLoadMore can stay empty.
        commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {

            @Override
            public void retryLoadingList() {
                loadProblemDetail(true);
            }

        }, new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadProblemDetail(true);
            }

            @Override
            public void onLoadMore() {
            }
        });

        commonListView.getListView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the attach panel and the keyboard. getCurrentFocus
                // can return null; the exception that follows is swallowed, so the touch still
                // goes through.
                try {
                    isShowAddView = false;
                    hideAddView();
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
                // Returning false passes the event on to the list, so scrolling and item clicks
                // still work.
                return false;
            }
        });
        
        adapter = new ProblemPostsAdapter(this);
        // The status from the extras lets rows render before the server replies;
        // parseProblemDetail later sets the server's value.
        adapter.setProblemStatus(problemStatus);
        adapter.setClickLocalPostListener(clickPostListener);
        adapter.setOnReuploadClickListener(onReuploadClickListener);
        adapter.setOnBubbleTextViewLongClickListener(onBubbleTextViewLongClickListener);
        adapter.setOnDoctorViewClickListener(onDoctorViewClickListener);
        
        commonListView.getListView().setAdapter(adapter);
        commonListView.getListView().setDividerHeight(0);
        commonListView.getListView().setRefreshEnabled(true);
        commonListView.getListView().setLoadMoreEnabled(false);

        // The first load uses the full LOADING status instead of the pull-to-refresh header and
        // does not clear the adapter.
        loadProblemDetail(false);

		backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect r = new Rect();
						backgroundView
								.getWindowVisibleDisplayFrame(r);
						int screenHeight = backgroundView
								.getRootView().getHeight();
						// height is the part of the screen the window cannot use: root height
						// minus visible frame height. Example: root 1920 with a frame from top 75
						// to bottom 1920 gives 75. With the keyboard up, a bottom of 1100 gives
						// 895.
						int height = screenHeight - (r.bottom - r.top);
						// Only changes are handled. Because lastKeyboardHeightPx starts at 0, a
						// first pass that measures 0 is ignored.
						if (lastKeyboardHeightPx != height) {
							lastKeyboardHeightPx = height;
							// The first nonzero height (75 in the example) becomes the no-keyboard
							// baseline.
							if (initialKeyboardHeightPx == 0) {
								initialKeyboardHeightPx = height;
								isShowKeyboard = false;
							} else if (initialKeyboardHeightPx != 0
									&& (initialKeyboardHeightPx != height)) {
								// Any height different from the baseline counts as the keyboard
								// being open. The first such value (895) is stored once and is not
								// updated on later openings.
								if (keyboardHeightPx == 0) {
									keyboardHeightPx = height;
									setAddEditBottomViewHeight();
								}
								isShowKeyboard = true;
								// If the keyboard opens while the attach panel is showing, the
								// panel is closed.
								if (isShowAddView) {
									MXingLog.log("height", String.valueOf(height));
									isShowAddView = false;
									hideAddView();
								}
							} else if (initialKeyboardHeightPx != 0
									&& (initialKeyboardHeightPx == height)) {
								// Returning to the baseline height marks the keyboard as closed.
								if (isShowKeyboard) {
									isShowKeyboard = false;
								}
							}
						}
					}
				});

        // /////////////////////////////////////////////////////////////////////
        // Add UI
        findViewById(R.id.add_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the attach panel. showAddView also hides the keyboard, so the two do not
                // overlap.
                if (!isShowAddView) {
                    isShowAddView = true;
                    showAddView();
                } else {
                    isShowAddView = false;
                    hideAddView();
                }
            }
        });

        findViewById(R.id.bottom_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAddEditText();
            }
        });

        findViewById(R.id.add_image_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });

        findViewById(R.id.add_image_from_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MXing.HasCamera is a static flag that checkHasCamera clears when the camera
                // cannot be opened. The button is also hidden in that case.
                if (MXing.HasCamera) {
                    takePhoto();
                }
            }
        });
        // Opens the rating screen. An OK result is handled under ACTIVITY_REQUEST_ASSESS_DOCTOR
        // and changes the bottom bar.
        findViewById(R.id.assessment_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	assessmentProblem();
                    }
                });

        // ///////////////////////////////////////////////////////////////////// End
        // Add UI
        checkHasCamera();
    }

    // /////////////////////////////////////////////////////////////////////
    // Add UI
    private void takePhoto() {
        // The capture result returns to onActivityResult, where saveImageFromCamera writes it to a
        // file.
        MashupAppUtils.takePhoto(this, ACTIVITY_REQUEST_TAKE_PHOTO);
    }

    private void selectPhoto() {
        // The pick helper and the all-images traversal are built on the first pick and reused
        // afterwards, so the image directories are listed only once for each activity instance.
        if (imagePickUtil == null)
            imagePickUtil = new ImagePickUtil(this);
        if (allFileTraversal == null) {
            allFileTraversal = new FileTraversal();
            allFileTraversal.filename = "所有图片";
            allFileTraversal.filecontent = imagePickUtil.listAlldir();
        }
        // Opens the grid picker with a limit of 9 images. The chosen paths come back in the
        // "image_path_list" extra.
        ActivityUtility.gotoLocalImageGridView(this, allFileTraversal,
                9, ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO);
    }

    /**
     * Saves the bitmap from the camera result's "data" extra as a JPEG at quality 100, naming it
     * from the current time in milliseconds. Returns null when there are no extras or when any
     * step throws; in the second case the partly written file is deleted first.
     */
    private File saveImageFromCamera(Intent data) {
        Bundle bundle = data.getExtras();
        File imageFile = null;
        if (bundle != null) {
            try {
                Bitmap bmap = (Bitmap) bundle.getParcelable("data");
                String imageName = NetworkConfig.getLocalImageFileName(String
                        .valueOf(new Date().getTime()));

                imageFile = FileUtility.getImageFile(imageName);
                FileOutputStream fos = new FileOutputStream(imageFile);
                // If the bitmap is missing, this call throws; the catch below handles it and the
                // method returns null.
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (imageFile != null) {
                    try {
                        imageFile.delete();
                    } catch (Exception e1) {
                    }
                }
                imageFile = null;
            }
        }
        return imageFile;
    }

    private void finishAddImage(Uri imageUri) {
        String imagePath = imageUri.getPath();
        if (imageUri.toString().startsWith("content://")) {
            String[] proj = {
                MediaStore.Images.Media.DATA
            };

            Cursor cursor = managedQuery(imageUri, proj, null, null, null);

            if (cursor != null) {
                int column_index;
                try {
                    column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(column_index);
                    }
                } catch (IllegalArgumentException e) {

                }
            }

        }
        
        // Image posts carry an empty text and the file path as their media URI.
        LocalProblemPost post = LocalProblemPost.LocalProblemImagePost("", imagePath,
                localPostId);
        
        localPostId++;
        adapter.addLocalPost(post);
        // The list is updated before appendProblem so the new row is visible while its image
        // uploads.
        updateContentList(false);
        appendProblem();
    }

    /**
     * Adds one local image post for each selected path, each with status 1 and its own id. A
     * single list update and a single append cover the whole batch. An empty list adds nothing,
     * but appendProblem still runs on whatever is already queued.
     */
    private void finishAddImage(ArrayList<String> uriList) {
        for (int i = 0; i < uriList.size(); i++) {
            LocalProblemPost post = LocalProblemPost.LocalProblemImagePost("", uriList.get(i),
                    localPostId);
            localPostId++;
            post.setPostStatus(1);
            adapter.addLocalPost(post);
        }

        updateContentList(false);
        appendProblem();
    }

    /**
     * A text reply needs at least 4 characters. "abc" shows a toast and returns, leaving the text
     * in the box; "abcd" is queued and sent. Empty text adds no post but still scrolls to the end
     * and clears the field.
     */
    private void finishAddEditText() {
        String text = editView.getText().toString();
        if (text != null && text.length() > 0) {
        	if (text.length() < 4){
        		Toast.makeText(this, "您的回复过于简单，请详述您的问题", Toast.LENGTH_SHORT).show();
        		return;
        	}
            LocalProblemPost post = LocalProblemPost.LocaltProblemTextPost(text, localPostId);
            localPostId++;
            post.setPostStatus(1);
            adapter.addLocalPost(post);
            updateContentList(false);

            appendProblem();
        }
        
        ((BaseAdapter) commonListView.getListView().getAdapter()).notifyDataSetChanged();
        commonListView.getListView().setSelection(adapter.getCount() - 1);
        editView.setText("");
    }

    /**
     * Tests the camera off the UI thread. A RuntimeException from Camera.open marks the device as
     * having no camera. The Handler is created in onCreate on the UI thread, so hiding the
     * take-photo view runs there.
     */
    private void checkHasCamera() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                MXing.HasCheckCamera = true;
                if (!MXing.HasCamera) {
                    RelativeLayout ly = (RelativeLayout) findViewById(R.id.add_image_from_take_photo);
                    ly.setVisibility(View.GONE);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Camera mCameraDevice = Camera.open();
                    // The camera is opened only as a test and released at once, leaving it free
                    // for the capture intent.
                    mCameraDevice.release();
                } catch (RuntimeException e) {
                    MXing.HasCamera = false;
                }

                // The message is sent in both outcomes, so HasCheckCamera is set either way.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Uploads one local image on a worker thread and hands the result back to the UI thread
     * through a Handler, keyed by post id. The handler clears isUploadingImage, stores the
     * returned URI on the matching post and calls appendProblem. That call either starts the next
     * pending image or sends the whole queue.
     */
    private void uploadPost(final LocalProblemPost post) {
        // 在新的线程中上传图片
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                isUploadingImage = false;
                if (msg.obj != null && !((String) msg.obj).equals("null")) {
                }
                // Finds the post by the id carried in msg.what. If no local post has that id,
                // nothing is updated before appendProblem runs.
                ArrayList<ProblemPost> postList = adapter.getLocalPosts();
                for (int i = 0; i < postList.size(); i++) {
                    LocalProblemPost post = (LocalProblemPost) postList.get(i);
                    if (post.getPostId() == msg.what) {
                        post.setRemoteURI((String) msg.obj);
                        break;
                    }
                }
                
                appendProblem();
            }
        };

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This placeholder is the value sent back when the upload throws.
                String remotePath = "null";
                try {
                    remotePath = uploader.uploadFile(Uri.parse(post.getMediaURI()),
                            ContentType.IMAGE);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UploadException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                // The post's local id travels in msg.what so the handler can match it.
                msg.what = post.getPostId();
                msg.obj = remotePath;
                handler.sendMessage(msg);
            }
        });
        uploadThread.start();
    }

    /**
     * Tapping an image post opens the remote or the local viewer, depending on where the media
     * lives. Delete requests are ignored.
     */
    private ProblemPostsAdapter.ClickLocalPostListener clickPostListener = new ProblemPostsAdapter.ClickLocalPostListener() {

        @Override
        public void onDeletePost(ProblemPost post) {
        }

        @Override
        public void onViewPost(ProblemPost post) {
            if (post.isMediaRemote()) {
                ActivityUtility.gotoViewRemoteImage(context, post.getMediaURI());
            } else {
                ActivityUtility.gotoViewLocalImage(context, post.getMediaURI());
            }
        }

    };
    
    /**
     * A long press on a text bubble stores its text and opens the copy dialog.
     */
    private ProblemPostsAdapter.OnBubbleTextViewLongClickListener onBubbleTextViewLongClickListener = 
    		new ProblemPostsAdapter.OnBubbleTextViewLongClickListener() {
    	
        @Override
        public void onLongClick(String content) {
        	strCopyedInClipboard = content;
        	showDialog(DIALOG_COPY_CONTEXT_TO_CLIPBOARD);
        }

    };

    private ProblemPostsAdapter.OnReuploadClickListener onReuploadClickListener = new ProblemPostsAdapter.OnReuploadClickListener() {

        @Override
        public void onClick(ProblemPost post) {
            reuploadPost(post);
        }
    };

    private ProblemPostsAdapter.OnDoctorViewClickListener onDoctorViewClickListener = new ProblemPostsAdapter.OnDoctorViewClickListener() {

        @Override
        public void onClick(String doctroId) {
        	// The doctor id arrives as a string and is parsed as a long; a non-numeric id throws
        	// NumberFormatException.
        	ActivityUtility.gotoNewDoctorDetailActivity(context, Long.parseLong(doctroId));
        }
    };


    /**
     * Re-queues a copy of a post under a new local id instead of reusing the old post. An image
     * URI starting with "http" is already on the server, so it is set as the remote URI and
     * appendProblem does not upload it again; other image URIs are uploaded. Text copies get
     * status 1. Other content types add nothing but still trigger an append.
     */
    private void reuploadPost(ProblemPost post) {
        if (post.getContentType() == ContentType.IMAGE) {
            LocalProblemPost localPost = LocalProblemPost.LocalProblemImagePost("", post.getMediaURI(),
                    localPostId);
            localPostId++;

            if (post.getMediaURI().startsWith("http")) {
                localPost.setRemoteURI(post.getMediaURI());
            }
            
            adapter.addLocalPost(localPost);

        } else if (post.getContentType() == ContentType.TEXT) {
            LocalProblemPost localPost = LocalProblemPost.LocaltProblemTextPost(post.getContent(),
                    localPostId);
            localPostId++;
            localPost.setPostStatus(1);
            adapter.addLocalPost(localPost);
        }
        
        updateContentList(false);
        appendProblem();
    }

    // /////////////////////////////////////////////////////////////////////
    // // Network
    // // 1. 回复问题
    private void appendProblem() {
        // Scans the local posts in order. The first image without a remote URI is uploaded, unless
        // an upload is already running, and the method returns, so sending waits until every image
        // has a URI. The upload handler calls back here, so images go up one at a time. Example:
        // queue [text, image A, image B] uploads A, then B, then sends all three.
        ArrayList<ProblemPost> localPosts = adapter.getLocalPosts();

        // Check if has local image not upload!
        for (int i = 0; i < localPosts.size(); i++) {
            LocalProblemPost post = (LocalProblemPost) localPosts.get(i);
            if (post.getContentType() == ContentType.IMAGE) {
                // 有本地图片未上传!先上传图片
                if (TextUtils.isEmpty(post.getRemoteURI())) {
                    if (!isUploadingImage) {
                        isUploadingImage = true;
                        uploadPost(post);
                    }
                    return;
                }
            }
        }

        requestAppend(localPosts);
    }

    /**
     * Sends every queued local post in one append request. A result of "1" is passed to the
     * adapter as true; any other result, a null result or a network failure is passed as false.
     * The list then scrolls to its last row.
     */
    private void requestAppend(final ArrayList<ProblemPost> localPosts) {
        getScheduler().sendOperation(
                new RequestAppendProblemOperation(User.getUser(context).getUserId(), problemId,
                        localPosts, new WebOperation.WebOperationCallback() {

                            @Override
                            public void operationExecutedSuccess(WebOperation operation,
                                    WebOperation.WebOperationRequestResult data) {
                                RequestAppendProblemOperation.AppendProblemResult result = (RequestAppendProblemOperation.AppendProblemResult) data.getResponseContent();
                                if (result != null && result.result.equals("1")) {
                                    adapter.synchronizedPosts(true);
                                } else {
                                    adapter.synchronizedPosts(false);
                                }
                                
                                commonListView.getListView().setSelection(adapter.getCount() - 1);
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation operation,
                                    Exception exception) {
                                adapter.synchronizedPosts(false);
                                commonListView.getListView().setSelection(adapter.getCount() - 1);
                            }
                        }));
    }

    private void showAddView() {
        // The keyboard is hidden before the panel opens, with the same flag as in the touch
        // handler.
        try {
            inputManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

        final Animation animation;
        // While the panel is open, the add icon changes to a keyboard icon; hideAddView changes it
        // back.
        addImageView.setImageResource(R.drawable.edit_show_keyboard_btn);
        // The animation is attached before the view becomes visible, so it plays on show.
        animation = AnimationUtils.loadAnimation(context,R.anim.appear);
		addEditBottomView.setAnimation(animation);
        addEditBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel without animation. Callers update isShowAddView themselves.
     */
    private void hideAddView() {
        addImageView.setImageResource(R.drawable.edit_add_btn);
        addEditBottomView.setVisibility(View.GONE);
    }

    private void setAddEditBottomViewHeight() {
    }
    
    
  //////////////////////////// from network
    protected void loadProblemDetail(final boolean isRefresh) {
        // The first load shows the full LOADING status. A refresh clears the adapter first,
        // because parseProblemDetail only adds groups and the same batches would otherwise appear
        // twice.
        if (!isRefresh) {
            commonListView.setStatus(CommonListView.ListStatus.LOADING,
                    R.string.pull_to_refresh_refreshing_label);
        } else {
        	adapter.clear();
            commonListView.setStatus(CommonListView.ListStatus.REFRESH,
                    R.string.pull_to_refresh_refreshing_label);
        }

        String userId = User.getUser(this).getUserId();

        // The offset startNum and the count REQUEST_LIMIT + 1 are sent as strings along with the
        // user and problem ids.
        getScheduler().sendOperation(
                new GetProblemDetailOperation(String.valueOf(startNum), String.valueOf(REQUEST_LIMIT + 1), userId,
                		problemId, new WebOperation.WebOperationCallback() {

                            @Override
                            public void operationExecutedSuccess(WebOperation operation,
                                    WebOperation.WebOperationRequestResult data) {
                            	GetProblemDetailOperation.ProblemDetailResult result = (GetProblemDetailOperation.ProblemDetailResult) data
                                        .getResponseContent();
                                // A null response is routed to the failure callback, so the list
                                // shows its error state.
                                if (result == null) {
                                    operationExecutedFailed(operation, null);
                                    return;
                                }
                                // A server message is shown as a toast even when the load
                                // succeeds.
                                if (!TextUtils.isEmpty(result.message)) {
                                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT)
                                            .show();
                                }
                                
                                // parseProblemDetail must run before setBottomPanel, which reads
                                // the problemStatus that parse sets. updateContentList then
                                // scrolls to the top on a refresh and to the last row on the first
                                // load.
                                parseProblemDetail(result.problemDetail);
                                setBottomPanel();
                                updateContentList(isRefresh);
                                commonListView.setStatus(CommonListView.ListStatus.IDLE);
                                commonListView.getListView().onRefreshComplete();
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation operation,
                                    Exception exception) {
                                commonListView.setStatus(CommonListView.ListStatus.ERROR,
                                        R.string.loading_fail);
                                // Only a pull-to-refresh has a header that needs closing.
                                if (isRefresh) {
                                    commonListView.getListView().onRefreshComplete();
                                }

                            }
                        }));

    }
    
	/**
	 * Copies the id, status, doctor id and ownership flag from the reply into the activity. It
	 * then adds one adapter group per post batch, in the reply's order, labelled with the batch
	 * date as a relative time. Finally it passes the doctor's details, the ownership flag and the
	 * status to the adapter.
	 */
	private void parseProblemDetail(ProblemDetail detail) {
		this.problemId = detail.getProblemId();
		this.problemStatus = detail.getStatus();
		this.doctorId = detail.getDoctorId();
		this.isMine = detail.getIsMine();
        for (int i = 0; i < detail.getPostBatchList().size(); i++){
            ProblemPostBatch batch = (ProblemPostBatch) detail.getPostBatchList().get(i);
            
            List<ProblemPost> list = batch.getPostList();
            
            adapter.addGroup(null, TimeUtility.getRelativeTimeRepresentation(this, batch.getDate()), list);
        }
        
        adapter.setDoctorId(detail.getDoctorId());
        adapter.setDoctorName(detail.getDoctorName());
        adapter.setDoctorTitle(detail.getDoctorTitle());
        adapter.setDoctorAvatar(detail.getDoctorAvatar());
        adapter.setIsMine(detail.getIsMine());
        adapter.setProblemStatus(detail.getStatus());
    }
    
    /**
     * Opens the rating screen for the current problem id. An OK result sets the status to 6.
     */
    private void assessmentProblem(){
    	ActivityUtility.gotoAssessDoctorActivity(this, this.problemId, ACTIVITY_REQUEST_ASSESS_DOCTOR);
    }
    
    private void deleteProblem(){
    	showDialog(DIALOG_DELETE_PROBLEM);
    }
    
    /**
     * Shows the progress dialog and sends the delete request; both callbacks dismiss that dialog
     * first. Only a result of "1" finishes the activity with RESULT_OK. Any other value shows a
     * failure toast and stays on the screen. A null response or a network failure shows the
     * network error toast.
     */
    private void requestDeleteProblem() {
    	showDialog(DIALOG_DELETING_PROBLEM);
    	String userId = User.getUser(context).getUserId();
    	
        getScheduler().sendOperation(
                new RequestDeleteProblemOperation(problemId, userId, new WebOperation.WebOperationCallback() {

                            @Override
                            public void operationExecutedSuccess(WebOperation operation,
                                    WebOperation.WebOperationRequestResult data) {
                                dismissDialog(DIALOG_DELETING_PROBLEM);
                            	RequestDeleteProblemOperation.DeleteProblemResult result = (RequestDeleteProblemOperation.DeleteProblemResult) data
                                        .getResponseContent();
                                if (result == null) {
                                    operationExecutedFailed(operation, null);
                                    return;
                                }
                                if (!TextUtils.isEmpty(result.message)) {
                                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT)
                                            .show();
                                }
                                
                                if (result.result.equals("1")){
                                	Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                	setResult(RESULT_OK);
                                	finish();
                                } else {
                                	Toast.makeText(context,"操作失败", Toast.LENGTH_SHORT).show();
                                }
                                
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation operation,
                                    Exception exception) {
                                dismissDialog(DIALOG_DELETING_PROBLEM);
                                Toast.makeText(context, R.string.default_network_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }));
    }

	/**
	 * Maps the status to a bottom bar. Codes 2 and 6 show the close bar, 4 shows the rating bar,
	 * and every other code, including 0, 1, 3, 5, 8 and unknown values, shows the reply bar. Each
	 * branch makes exactly one of the three bars visible.
	 */
	private void setBottomPanel(){
    	if (problemStatus == 0){
    		editBottomView.setVisibility(View.VISIBLE);
    		closeBottomView.setVisibility(View.GONE);
    		assessmentBottomView.setVisibility(View.GONE);
    	} else if (problemStatus == 1){
    		editBottomView.setVisibility(View.VISIBLE);
    		closeBottomView.setVisibility(View.GONE);
    		assessmentBottomView.setVisibility(View.GONE);
    	} else if (problemStatus == 3 
    			|| problemStatus == 5
    			|| problemStatus == 8
    			){
    		editBottomView.setVisibility(View.VISIBLE);
    		closeBottomView.setVisibility(View.GONE);
    		assessmentBottomView.setVisibility(View.GONE);
    	} else if (problemStatus == 2){
    		editBottomView.setVisibility(View.GONE);
    		closeBottomView.setVisibility(View.VISIBLE);
    		assessmentBottomView.setVisibility(View.GONE);
    	} else if (problemStatus == 4){
    		editBottomView.setVisibility(View.GONE);
    		closeBottomView.setVisibility(View.GONE);
    		assessmentBottomView.setVisibility(View.VISIBLE);
    	} else if (problemStatus == 6){
    		editBottomView.setVisibility(View.GONE);
    		closeBottomView.setVisibility(View.VISIBLE);
    		assessmentBottomView.setVisibility(View.GONE);
    	} else {
    		editBottomView.setVisibility(View.VISIBLE);
    		closeBottomView.setVisibility(View.GONE);
    		assessmentBottomView.setVisibility(View.GONE);
    	}
    	
    }
    
    /**
     * Sets the adapter on the list again and notifies it, then scrolls to the top for a refresh or
     * to the last row otherwise.
     */
    private void updateContentList(boolean isRefresh) {
        commonListView.getListView().setAdapter(adapter);
        ((BaseAdapter) commonListView.getListView().getAdapter()).notifyDataSetChanged();
        if (isRefresh) {
            commonListView.getListView().setSelection(0);
        } else {
            commonListView.getListView().setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Builds each managed dialog the first time showDialog is called with its id. After that, the
     * activity keeps the dialog and reuses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dia;
        switch (id) {
            case DIALOG_APPEND: {
                dia = CustomDialog.show(this, getString(R.string.submitting), false, null);
                break;
            }
            case DIALOG_COPY_CONTEXT_TO_CLIPBOARD:{
            	dia = CopyContextToClipboardDialog.show(this, 
            			strCopyedInClipboard,
            			new CopyContextToClipboardDialog.OnCopyContentToClipboardClickListener() {
							
							@Override
							public void onClick() {
								try {  
									// Any failure in the clipboard write is ignored, and the
									// dialog still closes.
									ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(strCopyedInClipboard);
								} catch (Exception e) {
								}  
								
								dismissDialog(DIALOG_COPY_CONTEXT_TO_CLIPBOARD);
							}
						});
            	
            	break;
            }
            case DIALOG_DELETE_PROBLEM: {
            	dia = CustomSelectDialog
            			.show(context, 
        						"确定删除该问题吗?", 
        						"", 
        						true, 
        						new DialogInterface.OnCancelListener() {
        							@Override
        							public void onCancel(DialogInterface dialog) {
        							}
        						},
        						new CustomSelectDialog.OnPositiveButtonClickListener() {
        							
        							@Override
        							public void onClick() {
        								// The confirmation is dismissed before the request starts,
        								// so the progress dialog from requestDeleteProblem takes
        								// its place.
        								dismissDialog(DIALOG_DELETE_PROBLEM);
        								requestDeleteProblem();
        							}
        						},
        						new CustomSelectDialog.OnNegativeButtonClickListener() {
        							
        							@Override
        							public void onClick() {
        								dismissDialog(DIALOG_DELETE_PROBLEM);
        							}
        						});
            	
            	break;
            }
            case DIALOG_DELETING_PROBLEM: {
            	dia = CustomDialog.show(this, "正在删除", false, null);
            	break;
            }
            default:
                dia = super.onCreateDialog(id);
        }
        return dia;
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera or picker, return early and never
     * reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case ACTIVITY_REQUEST_TAKE_PHOTO: {
                File imageFile = saveImageFromCamera(data);
                // 存照片的时候有可能失败！
                if (imageFile != null) {
                    Uri imageUri = Uri.fromFile(imageFile);
                    // Both failure paths, a null file or an empty URI, show the same save-failure
                    // toast.
                    if (imageUri == null || Uri.EMPTY.equals(imageUri)) {
                        Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                    } else {
                        finishAddImage(Uri.fromFile(imageFile));
                    }
                } else {
                    Toast.makeText(this, R.string.save_image_fail, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case ACTIVITY_REQUEST_SELECT_MULTIPLE_PHOTO: {
                // The picker returns file paths rather than URIs, so finishAddImage uses them
                // directly as media URIs.
                ArrayList<String> selectedUriList = data
                        .getStringArrayListExtra("image_path_list");
                finishAddImage(selectedUriList);
                break;
            }
            case ACTIVITY_REQUEST_ASSESS_DOCTOR: {
            	// After a rating returns OK, the status is set to 6 locally. This shows the close
            	// bar without reloading the thread.
            	problemStatus = 6;
            	setBottomPanel();
            	break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification alert, going back opens tab 1 (Problem) of the tab host
        // rather than returning to the previous screen.
        if (fromPull) {
            ActivityUtility.gotoTabHostActivity(this, 1);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
	
	
    // /////////////////////////////////////////////////////////////////////
}
