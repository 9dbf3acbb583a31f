/*
 * Shows one doctor's profile and the first page of that doctor's assessments, with buttons to ask
 * a question, book the doctor, and collect or uncollect the doctor. onCreate reads the doctor id
 * from the intent, wires the views and starts loadDoctorDetailInfo. Its success callback passes
 * the response to createDoctorBasicView for the profile, then to showListView for the assessment
 * list. The adapter's loading-more flag marks a request as busy: it is set before each request and
 * cleared by showListView or by the failure callback, so overlapping loads are dropped. Asking,
 * booking and collecting need a logged-in user; otherwise a login screen opens, and
 * onActivityResult reruns the same action when it returns RESULT_OK.
 */
package com.galvevia.Activities.Problem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.DoctorAssessmentListAdapter;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.DoctorAssessment;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Model.DoctorReservationInfo;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperation.WebOperationCallback;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;
import com.galvevia.Network.WebOperations.GetDoctorDetailInfoOperation;
import com.galvevia.Network.WebOperations.GetDoctorDetailInfoOperation.DoctorDetailInfoResult;
import com.galvevia.Network.WebOperations.RequestCollectDoctorOperation;
import com.galvevia.Network.WebOperations.RequestCollectDoctorOperation.CollectResult;
import com.galvevia.Network.WebOperations.RequestDisCollectDoctorOperation;
import com.galvevia.Network.WebOperations.RequestDisCollectDoctorOperation.DisCollectResult;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonListView.OnRetryLoadingListListener;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView.OnRefreshListener;
import com.galvevia.View.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewDoctorDetailActivity extends MXingNetworkActivity {

	/**
	 * Intent extra key for the doctor id. It is read with getLong, so callers must put a long
	 * under this key.
	 */
	public static final String EXTRAS_DOCTOR_ID = "doctor_id";
	/**
	 * Page size for assessments; each request asks for one item more than this.
	 */
	private static final int REQUEST_LIMIT = 10;
	/**
	 * Dialog ids and activity request codes both use the values 1 to 3, but they never clash
	 * because showDialog ids and startActivityForResult codes are looked up separately.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int ACTIVITY_REQCODE_ASK_PROBLEM = 1;
	private static final int ACTIVITY_REQCODE_RESERVATE_DOCTOR = 2;
	private static final int DIALOG_COLLECTING = 2;
	private static final int DIALOG_DIS_COLLECTING = 3;
	private static final int ACTIVITY_REQCODE_COLLECT_DOCTOR = 3;

	private CommonRefreshableListView commonListView;
	private DoctorAssessmentListAdapter adapter;
	/**
	 * Set to -1 when the intent carries no doctor id.
	 */
	private long doctorId;
	/**
	 * Offset into the assessments. It is reset to 0 on a fresh load and advanced by REQUEST_LIMIT
	 * when a full page arrives.
	 */
	private int startNum;
	/**
	 * Footer link to the complete assessment list. showListView shows it only when ten or more
	 * assessments are listed.
	 */
	private View footerView;

	/**
	 * Null until the first successful load. Booking and collecting do nothing while it is null.
	 */
	private DoctorDetail doctorDetail;
	private ArrayList<DoctorAssessment> assessmentList;
	private TextView askProblemInfo;
	private TextView reservateInfo;
	/**
	 * Navigation-bar icon that shows whether the current user has collected this doctor.
	 */
	private ImageView collectView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_doctor_detail_view);

		TextView titleView = (TextView) findViewById(R.id.navigation_title);
		titleView.setText("医生详情");

		collectView =(ImageView)findViewById(R.id.navi_right_view);

		findViewById(R.id.navigation_left_back_view).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				NewDoctorDetailActivity.this.onBackPressed();
			}
		});
		
		footerView = findViewById(R.id.hot_circle_list_footer_view);
		footerView.setVisibility(View.GONE);

		Bundle extras = this.getIntent().getExtras();
		// Without the extra, a toast is shown and the activity backs out with doctorId -1.
		if (extras != null && extras.containsKey(EXTRAS_DOCTOR_ID)) {
			this.doctorId = extras.getLong(EXTRAS_DOCTOR_ID);
		} else {
			doctorId = -1;
			Toast.makeText(context, "数据出错,无法查看该医生信息", Toast.LENGTH_SHORT).show();
			this.onBackPressed();
		}

		// The click target is the navigation_right_view container, while collectView is the
		// navi_right_view image inside the bar.
		this.findViewById(R.id.navigation_right_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoCollectDoctor();
			}
		});

		// Maps the list callbacks to the loader flags: retry reloads from scratch, refresh reloads
		// with the refresh status, and load-more appends.
		commonListView = new CommonRefreshableListView(this, new OnRetryLoadingListListener() {
			@Override
			public void retryLoadingList() {
				loadDoctorDetailInfo(false, false);
			}
		}, new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDoctorDetailInfo(true, false);
			}

			@Override
			public void onLoadMore() {
				loadDoctorDetailInfo(false, true);
			}
		});

		commonListView.getListView().setVerticalScrollBarEnabled(false);
		// Pull-to-refresh and load-more are switched off, so this page shows one page of
		// assessments and the footer link leads to the rest.
		commonListView.getListView().setRefreshEnabled(false);
		commonListView.getListView().setLoadMoreEnabled(false);
		adapter = new DoctorAssessmentListAdapter(this);
		commonListView.getListView().setAdapter(adapter);

		// The blocking loading dialog opens before the first request, and both callbacks dismiss
		// it.
		showDialog(DIALOG_LOADING);
		loadDoctorDetailInfo(false, false);

		askProblemInfo = (TextView) findViewById(R.id.ask_problem_view_info);
		reservateInfo = (TextView) findViewById(R.id.reservate_view_info);

		findViewById(R.id.ask_problem_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAskProblem();
			}
		});

		// Turns the label white while the button is pressed or dragged, and purple again on
		// release or cancel.
		findViewById(R.id.ask_problem_view).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE) {
					askProblemInfo.setTextColor(context.getResources().getColor(R.color.text_white));
				} else {
					askProblemInfo.setTextColor(context.getResources().getColor(R.color.text_purple));
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});

		findViewById(R.id.reservate_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReservateDoctor();
			}
		});

		findViewById(R.id.reservate_view).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE) {
					reservateInfo.setTextColor(context.getResources().getColor(R.color.text_white));
				} else {
					reservateInfo.setTextColor(context.getResources().getColor(R.color.text_purple));
				}
				return false;
			}
		});
		


		// Opens the full assessment list for this doctor.
		findViewById(R.id.hot_circle_list_footer_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtility.gotoAssessmentListActivity(context, doctorId);
			}
		});

	}

	/**
	 * Flag pairs: (false, false) is the first load or a retry, (true, false) is a refresh, and
	 * (false, true) appends a page.
	 */
	private void loadDoctorDetailInfo(final boolean isRefreshing, final boolean isLoadingMore) {
		// The adapter's loading flag doubles as a busy guard, so a second call made while a
		// request is in flight returns at once.
		if (adapter.isLoadingMore()) {
			return;
		}
		adapter.setLoadingMore(true);
		// A first load or a refresh starts over: the offset goes back to 0 and earlier assessments
		// are dropped. Load-more stays off: the detail request has no offset, so it would add the
		// first page again; AssessmentList pages through all of them.
		if (!isLoadingMore) {
			startNum = 0;
			if (assessmentList != null) {
				assessmentList.clear();
			}
			commonListView.getListView().setLoadMoreEnabled(false);
			if (!isRefreshing) {
				commonListView.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
			} else {
				commonListView.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
			}
		}
		String userId = User.getUser(context).getUserId();

		// one extra item is requested to tell whether more assessments exist
		this.getScheduler().sendOperation(
				new GetDoctorDetailInfoOperation(doctorId, userId, REQUEST_LIMIT + 1, new WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
						DoctorDetailInfoResult result = (DoctorDetailInfoResult) data.getResponseContent();
						// Dismissed on every response, before any branch, so the blocking dialog
						// cannot stay open.
						dismissDialog(DIALOG_LOADING);
						// A response with no content takes the failure path, which also clears the
						// busy flag and shows the error status.
						if (result == null) {
							operationExecutedFailed(operation, null);
							return;
						}

						if (!TextUtils.isEmpty(result.message)) {
							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						}

						// Example: with REQUEST_LIMIT 10, eleven items are requested. If 11 come
						// back, startNum goes from 0 to 10 and the item at index 10 is removed,
						// leaving 10. If 7 come back, load-more is turned off and all 7 are kept.
						if (result.doctorDetail.getDoctorAssessmentList().size() < REQUEST_LIMIT + 1) {
							commonListView.getListView().setLoadMoreEnabled(false);
						} else {
							startNum += REQUEST_LIMIT;
							result.doctorDetail.getDoctorAssessmentList().remove(REQUEST_LIMIT);
						}

						// A fresh load adopts the response list as assessmentList, so a later
						// reload clears that same list. Load-more appends to it and ends the
						// list's load-more spinner.
						if (!isLoadingMore) {
							assessmentList = result.doctorDetail.getDoctorAssessmentList();
						} else {
							assessmentList.addAll(result.doctorDetail.getDoctorAssessmentList());
							commonListView.getListView().onLoadMoreComplete();
						}

						// Must run before showListView, because showListView reads doctorDetail
						// for the total assessment count.
						createDoctorBasicView(result.doctorDetail);
						showListView(isLoadingMore);

						if (isRefreshing) {
							commonListView.getListView().onRefreshComplete();
						}

					}

					@Override
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						dismissDialog(DIALOG_LOADING);
						adapter.setLoadingMore(false);

						// A fresh load that fails replaces the list with an error status, and its
						// retry callback calls the loader again. A failed append keeps the rows
						// already shown and only shows a toast.
						if (!isLoadingMore) {
							commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
						} else {
							Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
							commonListView.getListView().onLoadMoreComplete();
							commonListView.getListView().requestLayout();
						}

						if (isLoadingMore) {
							commonListView.getListView().onLoadMoreComplete();
						}

						if (isRefreshing) {
							commonListView.getListView().onRefreshComplete();
						}
					}

				}));
	}

	/**
	 * Rebuilds the adapter from the whole assessmentList as one group with an empty title, then
	 * clears the busy flag set by loadDoctorDetailInfo.
	 */
	private void showListView(boolean isLoadingMore) {
		adapter.clear();
		adapter.addGroup("", assessmentList);
		adapter.setLoadingMore(false);

		if (!isLoadingMore) {
			// Setting the adapter again and selecting row 0 puts a fresh load at the top; an
			// append only relayouts, so the scroll position stays.
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		} else {
			commonListView.getListView().requestLayout();
		}

		// With no assessments, the empty status is set and the whole assessment section is hidden.
		if (assessmentList.size() > 0) {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
			setListViewHeight(commonListView.getListView());	
			TextView assessmentCountView = (TextView) findViewById(R.id.assessment_count_view);
			// The count in brackets is the server's total for the doctor, not the number of rows
			// shown.
			assessmentCountView.setText(String.format("(%d条)", doctorDetail.getAssessmentCount()));
		} else {
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
			findViewById(R.id.assessment_view).setVisibility(View.GONE);
		}
		
		// Example: 10 listed items (a full page once the extra one is removed) show the footer
		// link; 7 hide it.
		if (assessmentList.size() < 10) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
		
		

	}

	// sizes the list to the full height of its items so it does not scroll on its own
	private void setListViewHeight(ListView listView) {
		// Adds up the natural height of each row plus the dividers between them. Example: three
		// rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports its
			// own wanted height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (listView.getCount() - 1);

		listView.setLayoutParams(params);
	}

	/**
	 * Stores the detail for the other handlers and fills the profile header, the introduction, the
	 * statistics and the reservation rows.
	 */
	private void createDoctorBasicView(DoctorDetail detail) {
		this.doctorDetail = detail;
		// Only the collected icon is set here; an uncollected doctor keeps the icon from the
		// layout.
		if (doctorDetail.isCollected()) {
			collectView.setImageResource(R.drawable.icon_navi_collected);
		}
		WebImageView doctorAvatar = (WebImageView) findViewById(R.id.doctor_avatar);
		// An empty avatar URL shows the bundled default avatar. Otherwise a circular image is
		// loaded by URL through ImageLoader.
		if (TextUtils.isEmpty(doctorDetail.getDoctorAvatar())) {
			doctorAvatar.setImageResource(R.drawable.icon_doc_default_avatar);
		} else {
			doctorAvatar.setNeedEncrypt(false);
			doctorAvatar.setIsCircular(true);
			doctorAvatar.setImageURL(doctorDetail.getDoctorAvatar());

			ImageLoader.getInstance(context).showImage(doctorAvatar);
		}

		TextView doctorName = (TextView) findViewById(R.id.doctor_name);
		doctorName.setText(doctorDetail.getDoctorName());

		TextView doctorTitle = (TextView) findViewById(R.id.doctor_title);
		doctorTitle.setText(doctorDetail.getDoctorTitle());

		TextView hospital = (TextView) findViewById(R.id.hospital);
		hospital.setText(doctorDetail.getHospital());

		TextView department = (TextView) findViewById(R.id.department);
		department.setText(doctorDetail.getDepartment());

		TextView goodAt = (TextView) findViewById(R.id.goodAts);
		
		goodAt.setText(doctorDetail.getGoodAt());
		

		
		View introductionView = findViewById(R.id.introduction_view);
		final TextView subIntroductionView = (TextView) findViewById(R.id.introduction_sub);
		final TextView allIntroductionView = (TextView) findViewById(R.id.introduction_all);
		final View introArrowView = findViewById(R.id.introduction_arrow_view);
		if (TextUtils.isEmpty(doctorDetail.getIntroduction())) {
			introductionView.setVisibility(View.GONE);
		} else {
			introductionView.setVisibility(View.VISIBLE);

			subIntroductionView.setText(doctorDetail.getIntroduction());
			allIntroductionView.setText(doctorDetail.getIntroduction());

			// Both text views hold the same introduction. The flag chooses between the short view
			// with its arrow and the full view.
			if (doctorDetail.isShowSubIntroduction()) {
				subIntroductionView.setVisibility(View.VISIBLE);
				introArrowView.setVisibility(View.VISIBLE);
				allIntroductionView.setVisibility(View.GONE);
			} else {
				subIntroductionView.setVisibility(View.GONE);
				introArrowView.setVisibility(View.GONE);
				allIntroductionView.setVisibility(View.VISIBLE);
			}

			findViewById(R.id.introduction_view).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The flag lives on doctorDetail, so the expanded or collapsed state persists
					// between clicks.
					if (doctorDetail.isShowSubIntroduction()) {
						doctorDetail.setIsShowSubIntroduction(false);
						subIntroductionView.setVisibility(View.GONE);
						introArrowView.setVisibility(View.GONE);
						allIntroductionView.setVisibility(View.VISIBLE);
					} else {
						doctorDetail.setIsShowSubIntroduction(true);
						subIntroductionView.setVisibility(View.VISIBLE);
						introArrowView.setVisibility(View.VISIBLE);
						allIntroductionView.setVisibility(View.GONE);
					}
				}
			});
		}

		TextView receptionCountView = (TextView) findViewById(R.id.reception_count);
		// A zero count hides the label with INVISIBLE, so the label keeps its space in the layout.
		if (doctorDetail.getReceptionCount() != 0) {
			receptionCountView.setText(String.format("已接诊%d次", doctorDetail.getReceptionCount()));
			receptionCountView.setVisibility(View.VISIBLE);
		} else {
			receptionCountView.setVisibility(View.INVISIBLE);
		}

		TextView avgAnswerView = (TextView) findViewById(R.id.avg_answer_time);
		// Example: 0 shows 5 minutes, 45 shows 45, and 120 is capped at 90.
		if (doctorDetail.getAvgAnswerTime() == 0) {
			avgAnswerView.setText(String.format("回复时间%d分钟", 5));
		} else if (doctorDetail.getAvgAnswerTime() < 90) {
			avgAnswerView.setText(String.format("回复时间%d分钟", doctorDetail.getAvgAnswerTime()));
		} else {
			avgAnswerView.setText(String.format("回复时间%d分钟", 90));
		}

		// A null or empty reservation list hides the whole reservation section.
		if (doctorDetail.getDoctorReservationInfo() == null || doctorDetail.getDoctorReservationInfo().size() == 0) {
			findViewById(R.id.reservation_view).setVisibility(View.GONE);
		} else {
			LinearLayout containerView = (LinearLayout) findViewById(R.id.reservation_container);
			// Inflates one row per reservation entry, shows its hospital and work time, and
			// appends it to the container at full width.
			for (int i = 0; i < doctorDetail.getDoctorReservationInfo().size(); i++) {
				DoctorReservationInfo item = doctorDetail.getDoctorReservationInfo().get(i);
				final View itemView = LayoutInflater.from(context).inflate(
						R.layout.doctor_basic_info_reservation_item_view, null);

				TextView hospitalItem = (TextView) itemView.findViewById(R.id.hospital);
				TextView timeItem = (TextView) itemView.findViewById(R.id.time);
				hospitalItem.setText(item.hospital);
				timeItem.setText(item.worktime);

				containerView.addView(itemView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

		}
	}

	/**
	 * Does nothing until the doctor detail has loaded. The click is logged to Flurry with the
	 * login state before the login check.
	 */
	private void gotoReservateDoctor() {
		if (doctorDetail != null) {

			HashMap<String, String> flurryAction = new HashMap<String, String>();
			flurryAction.put("action", "ClickReservateDoctorButton");
			flurryAction.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
			FlurryAgent.logEvent("NewDoctorDetailActivityClickAction", flurryAction);

			// A logged-out user is sent to login with a request code, and onActivityResult calls
			// this method again after a successful login.
			if (User.getUser(context).isLoggedIn()) {
				ActivityUtility.gotoReservateDoctorActivity(context, doctorDetail);
			} else {
				HashMap<String, String> flurryParam = new HashMap<String, String>();
				flurryParam.put("action", "ForReservateDoctor");
				flurryParam.put("page", context.getClass().getSimpleName());
				FlurryAgent.logEvent("RequestLoginForWhat", flurryParam);

				ActivityUtility.gotoRequestLoginActivity(this, ACTIVITY_REQCODE_RESERVATE_DOCTOR);
			}
		}
	}

	private void gotoAskProblem() {
		HashMap<String, String> flurryAction = new HashMap<String, String>();
		flurryAction.put("action", "ClickAskProblemButton");
		flurryAction.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("NewDoctorDetailActivityClickAction", flurryAction);

		// Logged-in users open the create-problem screen. Everyone else logs in first, and the ask
		// is retried from onActivityResult.
		if (User.getUser(this).isLoggedIn()) {
			ActivityUtility.gotoCreateProblemActivity(context);
		} else {

			HashMap<String, String> flurryParam = new HashMap<String, String>();
			flurryParam.put("action", "ForAskProblem");
			flurryParam.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", flurryParam);

			ActivityUtility.gotoRequestLoginActivity(this, ACTIVITY_REQCODE_ASK_PROBLEM);
		}
	}

	private void gotoCollectDoctor() {
		HashMap<String, String> flurryAction = new HashMap<String, String>();
		flurryAction.put("action", "ClickCollectDoctorButton");
		flurryAction.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
		FlurryAgent.logEvent("NewDoctorDetailActivityClickAction", flurryAction);

		// The login check comes first, so a logged-out user is asked to log in even before the
		// detail has loaded.
		if (User.getUser(this).isLoggedIn()) {
			if (doctorDetail == null) {
				return;
			}
			// The current collected flag decides whether this tap collects or uncollects the
			// doctor.
			if (!doctorDetail.isCollected()) {
				requestCollectDoctor();
			} else {
				requestDisCollectDoctor();
			}
		} else {

			HashMap<String, String> flurryParam = new HashMap<String, String>();
			flurryParam.put("action", "ForCollectDoctor");
			flurryParam.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", flurryParam);

			ActivityUtility.gotoRequestLoginActivity(this, ACTIVITY_REQCODE_COLLECT_DOCTOR);
		}

	}
	
	/**
	 * Sends the collect request under a blocking dialog. Both callbacks dismiss that dialog first.
	 */
	private void requestCollectDoctor() {
		this.showDialog(DIALOG_COLLECTING);
		String userId = User.getUser(context).getUserId();
		this.getScheduler().sendOperation(
				new RequestCollectDoctorOperation(doctorId, userId, 
						new WebOperationCallback() {

							@Override
							public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
								NewDoctorDetailActivity.this.dismissDialog(DIALOG_COLLECTING);
								RequestCollectDoctorOperation.CollectResult result = (CollectResult) data.getResponseContent();
								if (result == null) {
									operationExecutedFailed(operation, null);
									return;
								}

								if (!TextUtils.isEmpty(result.message)) {
									Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
								}

								// Results "1" and "2" both mark the doctor as collected and switch
								// the icon. Any other value only shows a failure toast and leaves
								// the state unchanged.
								if (result.result.equals("1")) {
									Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
									collectView.setImageResource(R.drawable.icon_navi_collected);
									doctorDetail.setIsCollected(true);
								} else if (result.result.equals("2")) {
									Toast.makeText(context, "您已收藏该医生", Toast.LENGTH_SHORT).show();
									collectView.setImageResource(R.drawable.icon_navi_collected);
									doctorDetail.setIsCollected(true);
								} else {
									Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
								}
								
								
							}
 
							@Override
							public void operationExecutedFailed(WebOperation operation, Exception exception) {
								NewDoctorDetailActivity.this.dismissDialog(DIALOG_COLLECTING);
								Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
							}

						}));

	}

	/**
	 * Mirror of requestCollectDoctor: sends the uncollect request under its own blocking dialog.
	 */
	private void requestDisCollectDoctor() {
		this.showDialog(DIALOG_DIS_COLLECTING);
		String userId = User.getUser(context).getUserId();
		this.getScheduler().sendOperation(
				new RequestDisCollectDoctorOperation(doctorId, userId, 
						new WebOperationCallback() {

							@Override
							public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult data) {
								NewDoctorDetailActivity.this.dismissDialog(DIALOG_DIS_COLLECTING);
								RequestDisCollectDoctorOperation.DisCollectResult result = (DisCollectResult) data.getResponseContent();
								if (result == null) {
									operationExecutedFailed(operation, null);
									return;
								}

								if (!TextUtils.isEmpty(result.message)) {
									Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
								}

								// Results "1" and "2" both mark the doctor as not collected and
								// restore the plain icon. Any other value leaves the state
								// unchanged.
								if (result.result.equals("1")) {
									Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
									collectView.setImageResource(R.drawable.icon_navi_collect);
									doctorDetail.setIsCollected(false);
								} else if (result.result.equals("2")) {
									Toast.makeText(context, "您未收藏该医生", Toast.LENGTH_SHORT).show();
									collectView.setImageResource(R.drawable.icon_navi_collect);
									doctorDetail.setIsCollected(false);
								} else {
									Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
								}
							
							}

							@Override
							public void operationExecutedFailed(WebOperation operation, Exception exception) {
								NewDoctorDetailActivity.this.dismissDialog(DIALOG_DIS_COLLECTING);
								Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();
							}

						}));
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. It reruns the action whose login request returned, so the
		// user does not have to tap again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_REQCODE_ASK_PROBLEM:
					gotoAskProblem();
					break;
				case ACTIVITY_REQCODE_RESERVATE_DOCTOR:
					gotoReservateDoctor();
					break;
				case ACTIVITY_REQCODE_COLLECT_DOCTOR:
					gotoCollectDoctor();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the blocking progress dialog for each dialog id; the loading one takes its text
		// from resources. Unknown ids go to the superclass.
		switch (id) {
			case DIALOG_LOADING:
				return CustomDialog.show(this, getString(R.string.loading), true, null);
			case DIALOG_COLLECTING:
				return CustomDialog.show(this, "正在收藏医生", true, null);	
			case DIALOG_DIS_COLLECTING:
				return CustomDialog.show(this, "正在取消收藏医生", true, null);
			default:
				return super.onCreateDialog(id);
		}
	}

}
