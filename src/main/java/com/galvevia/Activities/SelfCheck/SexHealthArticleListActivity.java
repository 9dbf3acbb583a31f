/*
 * Shows a paged, pull-to-refresh list of health articles for one gender, filtered by an age chosen
 * on a draggable slider. Dragging the button turns its left margin into an age label, and on
 * release changeAge parses the label and reloads. loadData sends a request through the scheduler,
 * and its callbacks merge pages into articleList, which showListView pushes into the adapter. The
 * adapter's loading flag works as the lock between requests, and reloadPending queues one age
 * change that arrives while a request is running.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.SexHealthArticleListAdapter;
import com.galvevia.Model.SexHealthArticle;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetSexHealthArticleListOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;

//男性女性列表
public class SexHealthArticleListActivity extends MXingNetworkActivity {
	//Extras Intent传入参数键
	public static final String EXTRAS_GENDER_TYPE = "gender_type";
	
	//常量
	private static final int REQUEST_LIMIT = 20;
	
	//UI Object
	private TextView ageText;
	private CommonRefreshableListView commonListView;
	
	//Adapter
	private SexHealthArticleListAdapter adapter;
	
	//Variables
	private int genderType = 1; // 1.男性  其他.女性
	
	/**
	 * -1 means no age filter; it is the start value and what an empty label parses to.
	 */
	private int age = -1;
	private int sex;
	/**
	 * Pixel widths of the slider track and its button; their difference is the largest left margin
	 * the button may take.
	 */
	private int ageBarWidth = 0, ageBtnWidth = 0;
	/**
	 * Offset of the next page; reset to 0 on a first load or refresh and advanced only after a
	 * full page came back.
	 */
	private int startNum;
	private ArrayList<SexHealthArticle> articleList;
	/**
	 * Set when the age changes during a request; runPendingReload then starts one first-page load.
	 */
	private boolean reloadPending = false;
	
	//============================================================================================
	// Override
	//============================================================================================	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_health_article_list_view);
		//性别类型
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(EXTRAS_GENDER_TYPE)) {
			genderType = extras.getInt(EXTRAS_GENDER_TYPE);
			
		}else {
			Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
			this.onBackPressed();
		}
		if (genderType == 1) {
			navigationBar.setTitle("男性健康必读");	
			sex = 1;
		}else {
			navigationBar.setTitle("女性健康必读");	
			sex = 0;
		}
		
		ageText = (TextView) findViewById(R.id.age_text);
		
		View barView = findViewById(R.id.bar_view);
		// measure(0, 0) passes an unspecified spec, so the natural width is known before layout
		// has run.
		barView.measure(0, 0);
		ageBarWidth = barView.getMeasuredWidth();
		barView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		View ageBtnView = findViewById(R.id.age_button);
		ageBtnView.measure(0, 0);
		ageBtnWidth = ageBtnView.getMeasuredWidth();
		ageBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	    ageBtnView.setOnTouchListener(touchListener);
	 
	    adjustScrollBar();
	    
		commonListView = new CommonRefreshableListView(this,
			//重新刷新监听器
			new CommonListView.OnRetryLoadingListListener() {
				@Override
				public void retryLoadingList() {
					loadData(false, false);
				}
			},
			//下拉刷新,上拉看更多回调函数
			new RefreshableListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadData(true, false);
				}
				@Override
				public void onLoadMore() {
					loadData(false, true);
				}
			});
		commonListView.getListView().setLoadMoreEnabled(true);
		commonListView.getListView().setRefreshEnabled(true);
		
		adapter = new SexHealthArticleListAdapter(this);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is one ahead of the adapter index, so position 1 reads item 0;
				// items that are not articles are ignored.
				Object obj = adapter.getItem(position - 1);
				if (obj instanceof SexHealthArticle) {
					if(User.getUser(context).isLoggedIn()){
						// Sets the read flag on the adapter's entry, the same object as in
						// articleList, which a refresh empties while the adapter still shows it.
						((SexHealthArticle) obj).isRead = true;
						adapter.notifyDataSetChanged();
					}
					SexHealthArticle sa = (SexHealthArticle)obj;
					ActivityUtility.gotoSexHealthArticleDetailActivity(context,
							sa.id,sa.title);						
				}
			}
		});											
		
		loadData(false, false);
	}
	
//============================================================================================
// Private
//============================================================================================
	private void changeAge() {
		String c = ageText.getText().toString();
		if (c.compareTo("") == 0) {
			age = -1;	
		}else{
			// The label is a number plus one trailing character, so "51岁" parses to 51.
			age = Integer.parseInt(c.substring(0, c.length() - 1));
		}
		// During a request the change is queued instead, since loadData would drop a second call.
		if (adapter.isLoadingMore()) {
			reloadPending = true;
			return;
		}
		loadData(false, false);
	}

	// 处理滑块的滑动事件
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		private int mx = 0;
		private String str = "";

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				this.mx = (int) arg1.getRawX();
			} else if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
				int len = (int) arg1.getRawX() - mx;
				int maxML = ageBarWidth - ageBtnWidth; // 右边正好遗留滑块的长度
				mx = (int) arg1.getRawX();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arg0.getLayoutParams();
				// Example: a 300 px bar and a 40 px button give maxML 260; the margin is held in
				// 0..260, and values up to 2 snap to 0.
				params.leftMargin += len;
				if (params.leftMargin <= 2) // 如果距离左边很小，就直接归零到最左边
					params.leftMargin = 0;
				else if (params.leftMargin > maxML) // 不超过最右边
					params.leftMargin = maxML;
				arg0.setLayoutParams(params);

				if (params.leftMargin >= maxML - 5) // 如果已经在最右边，则为100岁
					str = "100岁";
				else {
					// Margin 130 with maxML 260 gives 130 * 100 / 253 = 51.38, shown as 51岁; a
					// margin within 5 of the right end shows 100岁.
					str = String.valueOf((int) (params.leftMargin * 100.0 / (maxML - 7.0)));
					str += "岁"; // 当前选择的年龄
				}
				
				ageText.setText(str);
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				// Only the release commits the age and reloads; moves just update the label.
				changeAge();
			}

			return false;
		}
	};
	
	private void adjustScrollBar() {
		if (age != -1) {
			double maxML = ageBarWidth - ageBtnWidth; // 右边的最大距离
			double limitYear = 100; 
			// Inverse of the slider mapping: age 51 with maxML 260 gives 51 * 253 / 100 = 129.03,
			// so the margin becomes 129.
			double ml = age * (maxML - 7.0) / limitYear; // 7.0是尾端距离的值
			View ageBtnView = findViewById(R.id.age_button);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ageBtnView.getLayoutParams();
			lp.leftMargin = (int) ml;
			ageBtnView.requestLayout();
		}
	}
	
	private void loadData(boolean isRefresh, boolean isLoadMore){		
		// The adapter's loading flag is the busy lock; it is cleared in showListView or in the
		// failure callback.
		if(adapter.isLoadingMore()) return;
		
		adapter.setLoadingMore(true);
		
		// A first load or refresh restarts at offset 0 and re-enables load-more; a load-more keeps
		// both the offset and the list.
		if(!isLoadMore){
			this.startNum = 0;
			if(articleList != null) {
				articleList.clear();
			}
			
			commonListView.getListView().setLoadMoreEnabled(true);
			
			if(!isRefresh) {
				commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
			}else{
				commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
			}
		}
		
		String userId = User.getUser(context).getUserId();
		// One extra row is requested to tell whether another page exists.
		getScheduler().sendOperation(new GetSexHealthArticleListOperation(userId, sex, age, startNum, REQUEST_LIMIT + 1, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
				GetSexHealthArticleListOperation.SexHealthArticleResult listResult = 
						(GetSexHealthArticleListOperation.SexHealthArticleResult)result.getResponseContent();
				// A null body takes the failure path, which resets the busy flag and the status.
				if(listResult == null){
					operationExecutedFailed(operation, null);
				}

				else{
					if (!TextUtils.isEmpty(listResult.message))
						Toast.makeText(context, listResult.message, Toast.LENGTH_SHORT).show();
					
					// With REQUEST_LIMIT 20: 21 rows mean more exist, so the 21st is dropped and
					// startNum goes from 0 to 20; 15 rows disable load-more and leave startNum
					// unchanged.
					if(listResult.articleList.size() < REQUEST_LIMIT + 1){
						commonListView.getListView().setLoadMoreEnabled(false);
					}
					else{
						startNum += REQUEST_LIMIT;
						listResult.articleList.remove(REQUEST_LIMIT);
					}
					
					if(!isLoadMore ){
						//如果是第一页加载 (刷新功能或者第一次加载的情况)
						articleList = listResult.articleList;
					}
					else{
						articleList.addAll(listResult.articleList);
						commonListView.getListView().onLoadMoreComplete();
					}
					// showListView clears the busy flag before runPendingReload runs, or the
					// queued reload would be dropped by the guard in loadData.
					showListView(isLoadMore);
						
					if(isRefresh){
						commonListView.getListView().onRefreshComplete();
					}
					runPendingReload();
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				adapter.setLoadingMore(false);
				// A failed first page shows the error state; a failed later page keeps the rows
				// already shown and only shows a toast.
				if(!isLoadMore){
					commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
				}else{
					Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
					commonListView.getListView().onLoadMoreComplete();
					commonListView.getListView().requestLayout();
				}
				
				if(isLoadMore){
					commonListView.getListView().onLoadMoreComplete();
				}
				
				if(isRefresh){
					commonListView.getListView().onRefreshComplete();
				}
				runPendingReload();
			}
		}));
	}
	
	private void runPendingReload() {
		if (reloadPending) {
			reloadPending = false;
			loadData(false, false);
		}
	}
	
	private void showListView(boolean isLoadMore){
		// The adapter is rebuilt from articleList as one untitled group, so a new page is shown by
		// redrawing the whole list.
		adapter.clear();				
		adapter.addGroup("", articleList);
		adapter.setLoadingMore(false);
		
		// Only a first page reattaches the adapter and jumps to the top.
		if(!isLoadMore){
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		}
		else{
			commonListView.getListView().requestLayout();				
		}
				
		if(articleList.size() > 0){
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		}else{
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, "没有找到适合该年龄的内容,请选择其他年龄");
		}
	}
}
