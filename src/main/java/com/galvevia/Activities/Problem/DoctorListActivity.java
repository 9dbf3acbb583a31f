/*
 * Lists doctors, either the recommended ones or all of them, in a pull-to-refresh list that pages
 * 20 at a time and can be narrowed to one department. Every load goes through loadDoctorData,
 * which uses the adapter's loading flag as a lock. A first load, refresh or filter change resets
 * paging, while load-more appends, and showListView then rebuilds the adapter from doctorList. The
 * department list arrives with the first successful full load and feeds a filter dialog whose
 * choice sets departmentId and reloads from the top. The ask-problem button opens problem
 * creation, sending a user who is not logged in to login first and retrying after a successful
 * result.
 */
package com.galvevia.Activities.Problem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.DoctorListAdapter;
import com.galvevia.Dialog.DepartmentFilterDialog;
import com.galvevia.Model.Department;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.GetDoctorListOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;
import com.galvevia.View.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Activity for show doctor list, can refresh, page control
 */

public class DoctorListActivity extends MXingNetworkActivity
{
	/**
	 * Boolean extra; when it is missing, the list is not limited to recommended doctors and the
	 * plain title is used.
	 */
	public static final String EXTRAS_IS_RECOMMENDED = "is_recommended";

	private DoctorListAdapter adapter;

	/**
	 * Every row loaded so far; replaced on a full load and appended to on load-more.
	 */
	private List<DoctorDetail> doctorList;

	private boolean isRecommended;

	/**
	 * Page size. Each request asks for one extra row: if 21 rows come back there is another page,
	 * and the extra row is dropped before display.
	 */
	private static final int REQUEST_LIMIT = 20;

	/**
	 * Passed to every list request; it stays -1 until a department is picked in the filter dialog.
	 */
	private long departmentId = -1;

	/**
	 * Offset of the next page; reset to 0 on full loads and advanced by REQUEST_LIMIT only when a
	 * full page arrived.
	 */
	private int startNum = 0;

	/**
	 * Set once, from the first successful full load; the filter button does nothing while it is
	 * null.
	 */
	private ArrayList<Department> departmentList;

	private static final int DIALOG_DEPARTMENT_FILTER = 1;

	/**
	 * Keeps later loads, including filtered ones, from replacing departmentList, so the cached
	 * filter dialog keeps pointing at the same list object.
	 */
	private boolean isDepartmentInitial = false;

	private CommonRefreshableListView commonListView;

	/**
	 * Request code for the login screen started from gotoAskProblem, matched in onActivityResult.
	 */
	private static final int ACTIVITY_REQCODE_ASK_PROBLEM = 1;

	private TextView askProblemInfo;

	private ImageView naviArrowView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list_view);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRAS_IS_RECOMMENDED))
		{
			isRecommended = bundle.getBoolean(EXTRAS_IS_RECOMMENDED);
		}
		else
		{
			isRecommended = false;
		}

		TextView titleText = (TextView) findViewById(R.id.navigation_title);
		if (isRecommended)
			titleText.setText("\u63a8\u8350\u533b\u751f\u5217\u8868");
		else
			titleText.setText("\u533b\u751f\u5217\u8868");

		// for initial status setting
		naviArrowView = (ImageView) findViewById(R.id.navi_arrow_view);
		findViewById(R.id.navigation_left_back_view).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onBackPressed();
					}
				});

		findViewById(R.id.navigation_right_view).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (departmentList == null)
							return;
						// The arrow points up while the dialog is open; every way out of the
						// dialog sets it back down.
						naviArrowView.setImageResource(R.drawable.icon_navi_arrow_up);
						showDialog(DIALOG_DEPARTMENT_FILTER);
					}
				});

		findViewById(R.id.ask_problem).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gotoAskProblem();
					}
				});
		askProblemInfo = (TextView) findViewById(R.id.ask_problem_info);
		// Recolours the label while it is pressed. Returning false leaves the event unconsumed, so
		// the click listener above still fires.
		findViewById(R.id.ask_problem).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE)
				{
					askProblemInfo.setTextColor(context.getResources().getColor(
							R.color.text_white));
					// 选中时显示什么
				}
				else
				{
					askProblemInfo.setTextColor(context.getResources().getColor(
							R.color.text_purple));
					// 未选择时显示什么
				}
				return false;
			}
		});

		// Retry and pull-to-refresh reload from the first page; only onLoadMore appends.
		commonListView = new CommonRefreshableListView(this,
				new CommonListView.OnRetryLoadingListListener()
				{

					@Override
					public void retryLoadingList()
					{
						loadDoctorData(false, false);
					}

				}, new RefreshableListView.OnRefreshListener()
				{

					@Override
					public void onRefresh()
					{
						loadDoctorData(true, false);
					}

					@Override
					public void onLoadMore()
					{
						loadDoctorData(false, true);
					}

				});

		// set the adapter for the list view
		adapter = new DoctorListAdapter(this);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setDividerHeight(0);

		commonListView.getListView().setRefreshEnabled(true);
		commonListView.getListView().setLoadMoreEnabled(true);

		commonListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// The adapter index is the clicked position minus one; items that are not
						// DoctorDetail are ignored.
						Object data = adapter.getItem(position - 1);
						if (data instanceof DoctorDetail)
						{
							DoctorDetail doctor = (DoctorDetail) data;
							ActivityUtility.gotoNewDoctorDetailActivity(
									context,
									doctor.getDoctorId());
						}
					}
				});
		loadDoctorData(false, false);
	}

	/**
	 * isLoadingMore decides between appending the next page and restarting from offset 0.
	 * isRefreshing only chooses the status shown and whether onRefreshComplete is called.
	 */
	private void loadDoctorData(boolean isRefreshing, boolean isLoadingMore)
	{
		// A load already in flight blocks new ones; the flag is cleared in showListView after
		// success or in the failure callback.
		if (adapter.isLoadingMore())
			return;

		adapter.setLoadingMore(true);

		// A full load clears the old rows and the offset first, so the callback can simply replace
		// doctorList.
		if (!isLoadingMore)
		{
			startNum = 0;
			if (doctorList != null)
			{
				doctorList.clear();
			}
			commonListView.getListView().setLoadMoreEnabled(true);

			if (!isRefreshing)
				commonListView
						.setStatus(CommonListView.ListStatus.LOADING, R.string.pull_to_refresh_refreshing_label);
			else
				commonListView
						.setStatus(CommonListView.ListStatus.REFRESH, R.string.pull_to_refresh_refreshing_label);
		}
		
		// loading the doctor list for the data
		getScheduler().sendOperation(
				new GetDoctorListOperation(isRecommended, departmentId,
						startNum, REQUEST_LIMIT + 1, new WebOperation.WebOperationCallback()
						{
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult data)
							{
								GetDoctorListOperation.DoctorListResult result = (GetDoctorListOperation.DoctorListResult) data
										.getResponseContent();

								if (result == null)
								{
									operationExecutedFailed(operation, null);
								}
								else
								{
									if (!TextUtils.isEmpty(result.message))
									{
										Toast.makeText(context,
												result.message,
												Toast.LENGTH_SHORT).show();
									}

									// Example: with startNum 0 and 21 rows returned, startNum
									// becomes 20 and the row at index 20 is removed, leaving 20. A
									// next page of 7 rows then disables load-more, and the list
									// ends at 27 rows.
									if (result.doctorList.size() < REQUEST_LIMIT + 1)
										commonListView.getListView()
												.setLoadMoreEnabled(false);
									else
									{
										startNum += REQUEST_LIMIT;
										result.doctorList.remove(REQUEST_LIMIT);
									}

									if (!isLoadingMore)
									{
										doctorList = result.doctorList;
										// Departments are taken only from the first full load;
										// refreshes and filtered loads keep that first list.
										if (!isDepartmentInitial)
										{
											departmentList = result.departmentList;
											isDepartmentInitial = true;
										}
									}
									else
									{
										// On load-more the new page is appended to the rows
										// already shown.
										doctorList.addAll(result.doctorList);
										commonListView.getListView()
												.onLoadMoreComplete();
									}

									// update data to the list view
									showListView(isLoadingMore);

									if (isRefreshing)
									{
										commonListView.getListView()
												.onRefreshComplete();
									}
								}
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception)
							{
								// Releasing the lock first lets retry, refresh or load-more start
								// again.
								adapter.setLoadingMore(false);
								// A failed full load shows the error status in place of the list;
								// a failed load-more keeps the rows already shown and only shows a
								// toast.
								if (!isLoadingMore)
									commonListView.setStatus(CommonListView.ListStatus.ERROR,
											R.string.loading_fail);
								else
								{
									Toast.makeText(context,
											R.string.default_network_error,
											Toast.LENGTH_SHORT).show();
									commonListView.getListView()
											.onLoadMoreComplete();
									commonListView.getListView()
											.requestLayout();
								}
								if (isLoadingMore)
									commonListView.getListView()
											.onLoadMoreComplete();
								if (isRefreshing)
									commonListView.getListView()
											.onRefreshComplete();
							}
						}));
	}

	/**
	 * Rebuilds the adapter from the whole doctorList on every load. A full load re-sets the
	 * adapter and scrolls to the top, while load-more only requests a layout so the scroll
	 * position stays. Clearing the loading flag here releases the lock taken in loadDoctorData.
	 */
	private void showListView(boolean isLoadingMore)
	{
		adapter.clear();
		adapter.addGroup("", doctorList);
		adapter.setLoadingMore(false);

		if (!isLoadingMore)
		{
			commonListView.getListView().setAdapter(adapter);
			commonListView.getListView().requestLayout();
			commonListView.getListView().setSelection(0);
		}
		else
		{
			commonListView.getListView().requestLayout();
		}

		// An empty result shows the empty status instead of the list.
		if (doctorList.size() > 0)
		{
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		}
		else
		{
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
		}
	}

	/**
	 * Both branches log a Flurry event that records the login state.
	 */
	private void gotoAskProblem()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "ClickAskProblemButton");
		params.put("isLogin", String.valueOf(User.getUser(context)
				.isLoggedIn()));
		FlurryAgent.logEvent("DoctorListActivityClickAction", params);

		User user = User.getUser(this);
		if (user.isLoggedIn())
		{ // if logged in, the user can goto CreateProblemActivity
			ActivityUtility.gotoCreateProblemActivity(context);
		}
		else
		{ // if not logged in, the user needs to login firstly
			HashMap<String, String> loginParams = new HashMap<String, String>();
			loginParams.put("action", "ForAskProblem");
			loginParams.put("page", context.getClass().getSimpleName());
			FlurryAgent.logEvent("RequestLoginForWhat", loginParams);
			// Started for a result; on RESULT_OK, onActivityResult calls gotoAskProblem again,
			// which takes the logged-in branch if the user is now logged in.
			ActivityUtility.gotoRequestLoginActivity(this,
					ACTIVITY_REQCODE_ASK_PROBLEM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other result codes are ignored entirely, including by the parent class.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case ACTIVITY_REQCODE_ASK_PROBLEM:
					gotoAskProblem();
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			// Built once, with the departmentList of that moment, and reused on later shows; this
			// works because departmentList is never reassigned after the first load.
			case DIALOG_DEPARTMENT_FILTER:
				dialog = DepartmentFilterDialog.show(context, departmentList,
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								naviArrowView.setImageResource(R.drawable.icon_navi_arrow_down);
							}
						}, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								naviArrowView.setImageResource(R.drawable.icon_navi_arrow_down);
								dismissDialog(DIALOG_DEPARTMENT_FILTER);
							}
						},
						new DepartmentFilterDialog.OnDepartmentItemClickListener()
						{
							@Override
							public void OnItemClick(Department item,
									int position)
							{
								// Exactly one department ends up selected, the one at position, so
								// the dialog can mark the current filter.
								for (int i = 0; i < departmentList.size(); i++)
								{
									if (i == position)
									{
										departmentList.get(i).setIsSelected(
												true);
									}
									else
									{
										departmentList.get(i).setIsSelected(
												false);
									}
								}

								departmentId = departmentList.get(position).getDepartmentId();
								naviArrowView.setImageResource(R.drawable.icon_navi_arrow_down);
								dismissDialog(DIALOG_DEPARTMENT_FILTER);
								// A new filter restarts paging from offset 0 with the chosen
								// departmentId.
								loadDoctorData(false, false);
							}
						});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
}
