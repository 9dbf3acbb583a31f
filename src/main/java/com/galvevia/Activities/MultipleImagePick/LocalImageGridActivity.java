/*
 * Runs a multi-select photo picker over one folder's images, with a bottom strip of chosen
 * thumbnails and a folder switcher. Grid taps reach onItemClickClass, which keeps three things in
 * step: imagePathList (the chosen paths, in pick order), the thumbnails in select_layout (each
 * tagged with its path) and hashImage (grid position to thumbnail). Every change ends in
 * updateSubmitButton, which pushes the list to the adapter and refreshes the counters. Submit
 * returns the list under IMAGE_PATH_LIST with RESULT_OK. The preview screen may return a shorter
 * list, which is mirrored back here and then submitted at once.
 */
package com.galvevia.Activities.MultipleImagePick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.ImagePick.FileTraversal;
import com.galvevia.ImagePick.ImageCallBack;
import com.galvevia.ImagePick.ImageFileListDialog;
import com.galvevia.ImagePick.ImagePickGridAdapter;
import com.galvevia.ImagePick.ImagePickUtil;
import com.galvevia.R;
import com.galvevia.Utility.ActivityUtility;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片界面
 */
public class LocalImageGridActivity extends MXingActivity{
	/**
	 * Receives the bitmaps that ImagePickUtil.imgExcute loads and sets each one on the view it was
	 * requested for.
	 */
	ImageCallBack  imageCallBack=new ImageCallBack() {
		@Override
		public void resultImageCall(ImageView imageView,Bitmap bm) {
			imageView.setImageBitmap(bm);
		}
	};   
	
	
	private static final int ACTIVITY_PREVIEW_IMAGES = 1;//预览
	/**
	 * 传递选择文件的图片路径参数-> image_path_list
	 */
	public static final String IMAGE_PATH_LIST="image_path_list";  //存放的图片路径
	/**
	 * 传递选择的数据对象->fileTraversal
	 */
	public static final String FILE_DATA="data";   
	
	/**
	 * 传递最多可选择的图片数量
	 */
	public static final String IMAGE_SIZE="image_size"; 
	
	/**
	 * Toggles one grid cell. A checked box is unchecked and its path and thumbnail are dropped. An
	 * unchecked one is checked only while canAddImage allows it, then gets a thumbnail and joins
	 * the list.
	 */
	ImagePickGridAdapter.OnItemClickClass onItemClickClass=new ImagePickGridAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int position,final CheckBox chk) {
			// position indexes the folder currently shown, so switching folders changes which file
			// a position means.
			final String filapath=fileTraversal.filecontent.get(position);	//文件的路径		
			//图片以被选取
			if(chk.isChecked()){
				//选择按钮以被选取。则移除已选择的图片
				chk.setChecked(false);
				// The thumbnail is found by the file path stored as its tag.
				for (int i = select_layout.getChildCount() - 1; i >= 0; i--) {
					// Going from the last child down keeps the indices of children not yet visited
					// valid after removeView.
					View child = select_layout.getChildAt(i);
					if (filapath.equals(child.getTag())) {
						select_layout.removeView(child);		//底部布局移除图片
						// Removes the map entry whose value is this thumbnail, whatever grid
						// position it was stored under.
						hashImage.values().remove(child);
					}
				}
				imagePathList.remove(filapath);     //文件列表移除文件
				updateSubmitButton();         //更新提交按钮
			} else
				//未被选取
				if(canAddImage())	{               //判断是否可继续添加图片
					try {
						//对选择按钮进行标注
						chk.setChecked(true);
						Log.i("img","img choise position->"+position);
						//生成已选取图片对象
						 ImageView img=iconImage(filapath,position,chk);
					  if(img!=null){
						  //选择图片加入底部布局中
						  hashImage.put(position,img);
						  //选择图片文件路径加入列表
						  imagePathList.add(filapath);
						  //底部布局添加图片
						  select_layout.addView(img);
						  //更新提交按钮
						  updateSubmitButton();
					  }
						
					} catch (FileNotFoundException e) {
						// The exception is only printed, and the path is not added to the list.
						e.printStackTrace();
					}
				}
		} 
	};
	/**
	 * 图片父容器-选取层
	 */
	private LinearLayout select_layout;
	/**
	 * 图片数据
	 */
	private FileTraversal fileTraversal;
	/**
	 *  存放底部布局选择添加图片
	 */
	private HashMap<Integer, ImageView> hashImage;

	/** 显示图片列表的控件 */  
	private GridView imageGridView;  
	/** 图片数据 */  
	private ImagePickGridAdapter imagesAdapter;
	/** 选中图片路径，也即存放已选中的图片 */  
	private ArrayList<String> imagePathList;
	/** 最多可选择图片的个数 */  
	private int imageSize;	
	/** 传入的参数 */  
	private Bundle bundle;
	/**  工具类*/
	private ImagePickUtil util;
	/** 底部布局  */
	private RelativeLayout bottomLayout;		
	/**  预览 */
	private TextView preview;
	
	/** 文件夹名称 */
	private TextView  fileNameText;
	/** 提交按钮 */
	private Button submitButton;
	/**选择的文件名称    */
	private String selectedFileName;
	/** 文件列表对象 */
	private List<FileTraversal> fileList;	
	/********************************文件列表-相关属性、方法************************/	
	/** 文件列表视图层  */
	private LinearLayout fileListPopupView;  			
	//背景半透明框
	private View bgPopupView;
	/**  文件列表对话框对象   */
	private ImageFileListDialog imageFileListDialog;
	@SuppressLint("UseSparseArrays")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_image_grid_view);
               
		imageGridView = (GridView) findViewById(R.id.gridView);
		
		// The starting intent must carry extras with a FileTraversal under FILE_DATA; without them
		// a NullPointerException is thrown before the grid is filled.
		bundle = this.getIntent().getExtras();
		
		fileTraversal = (FileTraversal) bundle.getParcelable(FILE_DATA);   //fileTraversal对象，图片接口类 
		
		// Without IMAGE_SIZE the limit is 0, so canAddImage refuses every pick and
		// updateSubmitButton shows the plain label.
		if (bundle.containsKey(IMAGE_SIZE)) {
			imageSize = bundle.getInt(IMAGE_SIZE);  //最多可选择数量
		} else {
			imageSize = 0;
		}
		
		// 初始化照片listview
		//添加适配器
		imagesAdapter=new ImagePickGridAdapter(this,onItemClickClass);
		// Grid positions index fileTraversal.filecontent, the same list onItemClickClass reads
		// paths from.
		imagesAdapter.setData(fileTraversal.filecontent);
		imageGridView.setAdapter(imagesAdapter);
		
		// 初始化底部菜单条
		select_layout=(LinearLayout) findViewById(R.id.selected_image_layout);//底部视图层
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_view);
		preview = (TextView) findViewById(R.id.preview);  //预览
		findViewById(R.id.preview_view).setOnClickListener(previewClickListener); //预览按钮事件
		fileNameText=(TextView) findViewById(R.id.file_name);
		
		hashImage=new HashMap<Integer, ImageView>();
		imagePathList = new ArrayList<String>();  //存放选择文件路径
		
		util=new ImagePickUtil(this);  //创建图片工具类
        //图片提交按钮
		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(submitButtonClickListener);
		
		//文件列表集合
		fileList=new ArrayList<FileTraversal>();
		// Index 0 is the folder passed in; the folders ImagePickUtil finds follow it.
		fileList.add(fileTraversal);			//当前文件
		fileList.addAll(util.LocalImgFileList());						        //添加文件		
		fileListPopupView = (LinearLayout) findViewById(R.id.file_list_popup_view);
		bgPopupView = findViewById(R.id.popup_view_bkg);
		// The dialog gets the same popup layout whose visibility the folder button and
		// onBackPressed test.
		imageFileListDialog=new ImageFileListDialog(this,fileList, (LinearLayout) findViewById(R.id.file_list_popup_view));   //文件列表对话框
		
		//选定当前文件
		selectedFileName=fileTraversal.filename;   //选择文件 
		imageFileListDialog.setSelectedFileName(selectedFileName);   //文件列表对话框设置选择文件
		fileNameText.setText(selectedFileName);      //显示文件名称

		/***********************设置菜单列表项外点击事件-->菜单消失**************************/
		imageFileListDialog.setOnOutsideClickListener(new ImageFileListDialog.OnOutsideClickListener() {			
			@Override
			public void onOutsideClick() {
			 bgPopupView.setVisibility(View.GONE);
		  }
		});
		
		/***********************设置菜单列表项点击事件-->底部文件menu,列表显示**************************/
		imageFileListDialog.setOnImageFileListItemClickListener(new ImageFileListDialog.OnImageFileListItemClickListener() {		
			@Override
			public void onImageFileListItemClick(int position) {
				//更改上得文件指针为选择文件 				
				selectedFileName = fileList.get(position-1).filename;  //文件名称
				fileTraversal=fileList.get(position-1);  //更新fileTraversal
				
				//重新加入数据 				
				imagesAdapter.setData(fileTraversal.filecontent);
				// Only the grid data changes; imagePathList and the bottom strip keep picks made
				// in other folders.
				imagesAdapter.notifyDataSetChanged();
				imageGridView.smoothScrollToPosition(0);  //从第一开始显示
				//文件菜单结构相关操作
			    imageFileListDialog.setSelectedFileName(selectedFileName);   //文件名称菜单
			    fileNameText.setText(selectedFileName); //设置当前的文件名称
			}
		});
		/***********************设置菜单列表按钮事件**************************/
		findViewById(R.id.file_name_view).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The folder button toggles the list. It closes the list when shown, and otherwise
				// opens it with the backdrop if there is any folder.
				if (fileListPopupView.getVisibility() == View.VISIBLE) {
					imageFileListDialog.dismiss();
				} else {
					if (fileList.size() > 0) {
						bgPopupView.setVisibility(View.VISIBLE);
						imageFileListDialog.showDialog();
					}
				}
			}
		});

		//标题栏后退按钮事件
		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
    }
	
	/**
	 *底部布局生成图片对象
	 */
	@SuppressLint("NewApi") 
	public  ImageView iconImage(String filepath,int position,CheckBox checkBox )throws FileNotFoundException {
		// The thumbnail is a square 10 px smaller than the bottom bar's measured height, e.g. a
		// 110 px bar gives 100 x 100, so the bar must already have been laid out.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(bottomLayout.getMeasuredHeight()-10, bottomLayout.getMeasuredHeight()-10); //宽高
		ImageView img=new ImageView(this);
		img.setLayoutParams(params);
		img.setBackgroundResource(R.drawable.imgbg);
		// The path tag is how the removal loops here and in onActivityResult find this thumbnail
		// again.
		img.setTag(filepath);
		img.setAlpha(100);
		//加载图片列表
		util.imgExcute(img,imageCallBack, filepath);
		// Tapping the thumbnail unpicks the image and resets the grid checkbox captured here.
		img.setOnClickListener(new ImageOnclick(filepath,checkBox)); //底部图片层事件
		 return img;
    }
	//标题栏后退事件
	public void tobreak(View view){
		 finish();
	}
	
	/** 更新底部布局的方法 */  
	private void updateSubmitButton() {
		imagesAdapter.setImageSelectedPathList(imagePathList);   //同步选择图片路径给适配器
		// With nothing picked or no limit the labels carry no counts. For example, 3 picks out of
		// 9 give "(3/9)" after the finish label on the button and a count of 3 in white on
		// preview.
		if (imagePathList.size()==0 || imageSize==0) { 
			 submitButton.setText(getResources().getString(R.string.finish_select_image)); 
			 preview.setText("预览");
			 preview.setTextColor(getResources().getColor(R.color.text_gray));
		} else {
			submitButton.setText(String.format("%s(%d/%d)",getResources().getString(R.string.finish_select_image),imagePathList.size(),imageSize));
			preview.setText(String.format("预览(%d)",imagePathList.size()));
			preview.setTextColor(getResources().getColor(R.color.text_white));
		}
	}

	/** 判断是否可以继续添加图片的方法 */  
	private boolean canAddImage() {
		// 超过选择的个数了
		if (imagePathList.size() >= imageSize) {
			// Refuses once the list holds imageSize paths. At exactly 9 the toast states the
			// limit. Below 9 it also reports 9 - imageSize, e.g. imageSize 6 yields 3 and 6. Above
			// 9 it refuses with no toast.
			if (imageSize==9) {
				Toast.makeText(this, "您最多只能选择"+imageSize+"个图片", Toast.LENGTH_SHORT).show();
			} else if (imageSize < 9) {
				Toast.makeText(this, String.format("您已选择了%d个图片，当前最多只能选择%d个图片", 9-imageSize,imageSize), Toast.LENGTH_SHORT).show();
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Opens the preview with the current list under ACTIVITY_PREVIEW_IMAGES; its answer arrives in
	 * onActivityResult.
	 */
	private View.OnClickListener previewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 启动ViewMultipleImageActivity查看已选中的图片
			ActivityUtility.gotoViewMultipleImageView(LocalImageGridActivity.this,imagePathList, ACTIVITY_PREVIEW_IMAGES);			
		}
	};
	
	private View.OnClickListener submitButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (imagePathList.size() == 0) {
				Toast.makeText(LocalImageGridActivity.this, "请您选择图片", Toast.LENGTH_SHORT).show();
			} else {
				// 选择图片完毕，将图片路径传到上一个界面
				submit();
			}
		}
	};
	
	private void submit() {
		Intent intent = new Intent();
		// The caller reads the chosen paths under IMAGE_PATH_LIST, in the order they were picked.
		intent.putStringArrayListExtra(IMAGE_PATH_LIST, imagePathList);	
		setResult(Activity.RESULT_OK, intent);
		finish();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//重新加入
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_PREVIEW_IMAGES:   //预览后的结果
				// The preview's list replaces the selection, so a RESULT_OK intent must carry it.
				imagePathList = data.getStringArrayListExtra(ViewMultipleImageActivity.IMAGE_PATH_LIST);
				for (int i = select_layout.getChildCount() - 1; i >= 0; i--) {
					View child = select_layout.getChildAt(i);
					// Drops every thumbnail whose path the preview removed; views with tags that
					// are not String are left alone.
					if (child.getTag() instanceof String && !imagePathList.contains(child.getTag())) {
						select_layout.removeView(child);
						hashImage.values().remove(child);
					}
				}
				imagesAdapter.setImageSelectedPathList(imagePathList);
				//加载图片列表
				imagesAdapter.setData(fileTraversal.filecontent);
				imagesAdapter.notifyDataSetChanged();
				// Returning from the preview with any image left submits at once; an empty list
				// keeps the user on the grid to pick again.
				updateSubmitButton();  //初始按钮始态
				//提交
                if(imagePathList.size()!=0)
                  submit();  		
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	
	//底部图片绑定事件
	class BottomImgIcon implements AdapterView.OnItemClickListener{
		int index;
		public BottomImgIcon(int index)
		{
			this.index=index;
		}
   		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};
	
	/**
	 * 图片点击事件对象
	 */
	class ImageOnclick implements  View.OnClickListener{
        String filepath;
		CheckBox checkBox;
		/**
		 * Handles a tap on a bottom-strip thumbnail. It unchecks the grid cell captured at
		 * creation and drops the thumbnail and its path.
		 */
		public ImageOnclick(String filepath,CheckBox checkBox)
		{
			this.filepath=filepath;
			this.checkBox=checkBox;
		}
        @Override
        public void onClick(View v) {
        	//选择按钮为初时状态
        	checkBox.setChecked(false);
        	//底部移除图片
        	select_layout.removeView(v);
        	//选择图片路径从列表中移除
        	imagePathList.remove(filepath);
        	//更新提交按钮
        	updateSubmitButton();        	
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back closes the folder list first and leaves the screen only when the list is hidden.
		if (fileListPopupView.getVisibility() == View.VISIBLE) {
			imageFileListDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	};
}
