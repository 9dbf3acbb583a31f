/*
 * Shows the chosen images as swipeable full-screen pages and lets the user unmark some before
 * returning. Pages are built once in loadImages, in imagePathList order, so currentItem indexes
 * both the pages and the paths. Unmarked paths collect in cancelPathList, and the check icon and
 * submit button are recomputed from that list. submit removes those paths and returns the rest
 * under IMAGE_PATH_LIST with RESULT_OK.
 */
package com.galvevia.Activities.MultipleImagePick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.R;
import com.galvevia.Utility.ImageUtility;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 
 * 预览界面
 */  
public class ViewMultipleImageActivity extends MXingActivity {
	/** 将选中的result返回 */  
	public static final String IMAGE_PATH_LIST="image_path_list";
	/** 装ImageView数组 */  
	private ArrayList<ImageView> imageViewList; 
	/** 图片路径 */
	private ArrayList<String> imagePathList;
	/** 取消选中的图片路径 */
	private ArrayList<String> cancelPathList;
	/** 底部提交按钮 */
	private Button submitButton;
	/** 当前的位置 */  
	private int currentItem = 0; 
	/** ViewPager对象 */
	private ViewPager viewPager;
	/** 切换当前显示的图片 */  
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
		// Moves the pager to currentItem on the thread that created the handler.
		@Override  
		public void handleMessage(Message msg) {  
			viewPager.setCurrentItem(currentItem);
		}  
	}; 
	//选定图片标识图片
	private ImageView checkImageView;
	
	/** 执行定时任务 */  
	private ScheduledExecutorService scheduledExecutorService; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_multiple_image_view);
		//获取传值事件参数
		imagePathList = new ArrayList<String>();
		// The starting intent must carry a list under IMAGE_PATH_LIST; addAll throws a
		// NullPointerException if it is missing.
		imagePathList.addAll(getIntent().getStringArrayListExtra(IMAGE_PATH_LIST));
		imageViewList=new ArrayList<ImageView>();
		cancelPathList = new ArrayList<String>();
		//初始化ViewPager
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// Pages must exist before the adapter is attached, because getCount reads imageViewList.
		loadImages();
		viewPager.setAdapter(new MyAdapter());  
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		//底部提交按钮
		submitButton = (Button)findViewById(R.id.submit_button);
		// Nothing is unmarked yet, so the kept and total counts match, e.g. "(4/4)".
		submitButton.setText(String.format("%s(%d/%d)",getResources().getString(R.string.finish_select_image),imagePathList.size(),imagePathList.size()));
		//checkView选中图片
		checkImageView=(ImageView) findViewById(R.id.check_image);
		findViewById(R.id.check_view).setOnClickListener(checkViewClickListener);
		//提交事件
		findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		//标题栏后退按钮
		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * 加载图片
	 */
	private void loadImages(){
		// Every image is decoded up front, scaled down to about screen size, one ImageView per
		// path, in the same order as imagePathList.
		int reqWidth = getResources().getDisplayMetrics().widthPixels;
		int reqHeight = getResources().getDisplayMetrics().heightPixels;
		for(int i=0;i<imagePathList.size();i++){
			ImageView iv = new ImageView(this);  
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(ImageUtility.decodeSampled(imagePathList.get(i), reqWidth, reqHeight));
			imageViewList.add(iv);
		}
	}
	
	private View.OnClickListener checkViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//遍历取消列表
			for(int i = 0;i < cancelPathList.size();i ++){
				// A path that is already unmarked is marked again: it leaves cancelPathList and
				// the icon turns on. Otherwise the path is added and the icon turns off.
				if (imagePathList.get(currentItem).equals(cancelPathList.get(i))) {
					//将项目从列表中移除，checkImageView改变图标
					cancelPathList.remove(i);
					checkImageView.setImageResource(R.drawable.btn_check_on);
					updateSubmitButton();
					return;
				}
			}
			//将选定图片移动图片到取消列表中
			cancelPathList.add(imagePathList.get(currentItem));
			//设置按钮图标为未勾选状态
			checkImageView.setImageResource(R.drawable.btn_check_off);
			//更新提交按钮值
			updateSubmitButton();				
		}
	};

	/** 更新底部提交布局的方法 */  
	private void updateSubmitButton() {
		// Each toggle adds a path only when it is absent, so cancelPathList holds distinct paths
		// taken from imagePathList.
		if(cancelPathList.size() <= imagePathList.size()){
			if(cancelPathList.size() == imagePathList.size()){
				submitButton.setText("重新选择图片");
			}else{
				// Shows the kept count over the total, e.g. 1 of 4 unmarked gives "(3/4)". When
				// every image is unmarked, the button shows the re-pick text instead.
				submitButton.setText(String.format("%s(%d/%d)",getResources().getString(R.string.finish_select_image),imagePathList.size()-cancelPathList.size(),imagePathList.size()));
			}
		}
	}
		
	/**
	 * 更新checkImageView
	 */
	private void updateCheckImageView(){
		//遍历取消列表，如果取消列表中存在当前选中图片，则显示为未勾选，否则显示为勾选
		for(int i = 0;i < cancelPathList.size();i ++){
			// The icon shows checked when the current path is absent from cancelPathList; this
			// runs on each page change.
			if (imagePathList.get(currentItem).equals(cancelPathList.get(i))) {
				checkImageView.setImageResource(R.drawable.btn_check_off);
				return;
			}
		}
		checkImageView.setImageResource(R.drawable.btn_check_on);
	}
	
	/**
	 * 提交
	 */
	private void submit(){
		//遍历取消列表，将取消的项目从原列表去掉
		for(int i = 0;i < cancelPathList.size();i ++){
			try {
				// remove(Object) drops one match for each unmarked path, and any exception is only
				// printed.
				imagePathList.remove(cancelPathList.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//返回上一页
		Intent intent = new Intent();
		// LocalImageGridActivity replaces its selection with this list and drops thumbnails for
		// paths no longer in it.
		intent.putStringArrayListExtra(ViewMultipleImageActivity.IMAGE_PATH_LIST, imagePathList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/** 
	 * 填充ViewPager页面的适配器 
	 */  
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count is fixed after loadImages; unmarking does not remove pages.
			return imageViewList.size();  
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViewList.get(position));  
			return imageViewList.get(position);
		}
		
		@Override  
		public void destroyItem(View container, int position, Object object) { 
			((ViewPager)container).removeView((View) object);
		}  

		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			// Identity match, since instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {	
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored.
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}  

	}

	/** 当ViewPager中页面的状态发生改变时调用 **/
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			//获取当前选中项目位置
			currentItem = position;
			//更新checkImage图标
	    	updateCheckImageView();
		}

	}

	@Override
	protected void onStart() {
		// 当Activity显示出来后，每4秒执行一次定时任务
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First run after 1 s, then every 4 s; a new executor is created on each start.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止定时任务
		scheduledExecutorService.shutdown();  
		// Shutting down on stop ends the periodic task, so the executor made by the next onStart
		// is the one that runs.
		super.onStop();
	}

	/** 定时输出当前位置的任务 */  
	private class ScrollTask implements Runnable {
		public void run() {  
			// Prints the current page index to standard output.
			synchronized (viewPager) { 
				System.out.println("currentItem: " + currentItem);  
			}  
		}
	}

}
