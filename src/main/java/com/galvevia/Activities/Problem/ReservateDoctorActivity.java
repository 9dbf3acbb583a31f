/*
 * Lets the user book an outpatient visit with the one doctor passed in the intent extras. It lists
 * that doctor's reservation locations, collects a name, a phone number and a time from a picker
 * dialog, validates them and sends a reservation request. onCreate needs a DoctorDetail extra with
 * a non-empty reservation list; otherwise it shows a toast and backs out. Tapping a row sets
 * reservationSelected and the picker sets timePickerStr, and submit checks both through isVerify
 * before building the request. The request callback closes the progress dialog and toasts the
 * outcome.
 */
package com.galvevia.Activities.Problem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Adapters.DoctorReservationListApdater;
import com.galvevia.Dialog.CustomDialog;
import com.galvevia.Dialog.ReservationTimePickerDialog;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Model.DoctorReservationInfo;
import com.galvevia.Network.WebOperation;
import com.galvevia.Network.WebOperations.RequestReservateDoctorOperation;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;

public class ReservateDoctorActivity extends MXingNetworkActivity {
	
	
	/**
	 * Intent extra key; its value is cast straight to DoctorDetail in onCreate.
	 */
	public static final String EXTRAS_DOCTOR_DETAIL = "doctor_detail";
	private static final int DIALOG_TIME_PICKER = 1;
	private static final int DIALOG_RESERVATING = 2;
	/**
	 * Index of the chosen row in the doctor's reservation info list; -1 means nothing is chosen,
	 * and isVerify then refuses to submit.
	 */
	private int reservationSelected = -1;
	private CommonRefreshableListView commonListView;
	private DoctorReservationListApdater adapter;

	private TextView timeView;
	private EditText nameView, phoneNumberView;
	private ScrollView scrollView;

	private DoctorDetail doctorDetail;
	/**
	 * timePickerStr is set only by the picker's positive button, while time is the text read from
	 * timeView at submit.
	 */
	private String  name, time, phoneNumber, timePickerStr;

	private InputMethodManager inputManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservate_doctor_view);
		
		navigationBar.setTitle("预约门诊");
		
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		
		Bundle extras = getIntent().getExtras();

		if (extras != null && extras.containsKey(EXTRAS_DOCTOR_DETAIL)) {
			
			doctorDetail = (DoctorDetail) extras.get(EXTRAS_DOCTOR_DETAIL);
			 
		}else{
			Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}
		
		// With no reservation entries there is nothing to choose, so the screen closes after a
		// toast.
		if(doctorDetail.getDoctorReservationInfo() == null || doctorDetail.getDoctorReservationInfo().size() == 0){
			
			Toast.makeText(context, "暂无法预约该医生", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		nameView =  (EditText) findViewById(R.id.name);
		timeView = (TextView) findViewById(R.id.time);
		phoneNumberView =  (EditText) findViewById(R.id.phone);

		findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_TIME_PICKER);
			}
		});


		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}

		});

		commonListView = new CommonRefreshableListView(this, null);
		
		
		commonListView.getListView().setDividerHeight(0);
		commonListView.getListView().setVerticalScrollBarEnabled(false);

		// The list shows a fixed set of entries, so pull-to-refresh and load-more are turned off.
		commonListView.getListView().setRefreshEnabled(false);
		commonListView.getListView().setLoadMoreEnabled(false);
		commonListView.setStatus(CommonListView.ListStatus.IDLE);
		
		
		adapter = new DoctorReservationListApdater(this);
		// All reservation entries go into a single group with an empty title.
		adapter.addGroup("", doctorDetail.getDoctorReservationInfo());
		commonListView.getListView().setAdapter(adapter);

		commonListView.getListView().requestLayout();

		setListViewHeight(commonListView.getListView());

		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The code treats the click position as one ahead of the adapter index, so
				// position - 1 indexes both the adapter and the doctor's reservation list; for
				// example, tapping position 3 selects entry 2.
				Object obj = adapter.getItem(position - 1);
				if(obj instanceof DoctorReservationInfo){
					
					DoctorReservationInfo doctorReservationInfo = (DoctorReservationInfo)obj;

					// Entries whose worktime contains "无法预约" are refused with a toast, and the
					// previous selection stays as it was.
					if(doctorReservationInfo.worktime.contains("无法预约")){
						
						Toast.makeText(context, "该医院暂时无法预约", Toast.LENGTH_SHORT).show();
					}else{
						// Marks only the tapped entry as selected, clears every other entry and
						// records the index, so at most one row is highlighted.
						for(int i=0;i<doctorDetail.getDoctorReservationInfo().size();i++){

							if(i == (position - 1)){

								doctorDetail.getDoctorReservationInfo().get(i).isSelected = true;
								reservationSelected = i;
							}else{

								doctorDetail.getDoctorReservationInfo().get(i).isSelected = false;
							}


							adapter.notifyDataSetChanged();
						}

					}
					
				}

			}
		});

		findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
			{
				// Hides the keyboard on any touch of the page; returning false lets the ScrollView
				// still handle the touch and scroll.
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});




	}

	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	 */
	private void setListViewHeight(ListView listView) {
		int totalHeight = 0;
		final int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 120px with the divider height of 0 set in onCreate give
		// 360px; with a 2px divider the total would grow by 4px for the two gaps.
		params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Scrolls the page to 20px from the top on every resume.
		scrollView.smoothScrollTo(0, 20);
	}

	private void submit() {
		name = nameView.getText().toString().trim();
		// The time is read from the view; isVerify rejects it unless the time picker has set it.
		time = timeView.getText().toString().trim();
		phoneNumber = phoneNumberView.getText().toString().trim();

		if (isVerify()) {
			// The user id is read from the stored user each time a request is made.
			String userId = User.getUser(context).getUserId();

			// The progress dialog is shown before sending, and both callbacks dismiss it.
			showDialog(DIALOG_RESERVATING);

			// The hospital id comes from the entry at reservationSelected, which isVerify has
			// already required to be other than -1.
			getScheduler().sendOperation(
					new RequestReservateDoctorOperation(doctorDetail.getDoctorId(), userId, name, time, phoneNumber, doctorDetail.getDoctorReservationInfo().get(reservationSelected).hospitalId,
							new WebOperation.WebOperationCallback() {

								public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {

									dismissDialog(DIALOG_RESERVATING);

									RequestReservateDoctorOperation.ReservateDoctorResult result = (RequestReservateDoctorOperation.ReservateDoctorResult) data.getResponseContent();

									if (result == null) {
										// A null response body is handled the same way as a
										// network failure.
										operationExecutedFailed(operation, null);
									} else {
										if (!TextUtils.isEmpty(result.message)) {
											Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
										}
										
										// Only a result of "1" counts as success and closes the
										// screen; any other value leaves the form filled so the
										// user can retry.
										if(result.result.equals("1")){
											Toast.makeText(context, "操作成功，稍后客服会与您联系确认预约", Toast.LENGTH_SHORT).show();
											onBackPressed();
										}else{
											Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
										}
										
									}

								}

								public void operationExecutedFailed(WebOperation operation, Exception exception) {
									dismissDialog(DIALOG_RESERVATING);
									
									Toast.makeText(context, R.string.default_network_error, Toast.LENGTH_SHORT).show();


								}

							}));
		}

	}

	private boolean isVerify() {

		// Checks run in a fixed order and only the first failing one shows its message; the method
		// returns true only when every check passes.
		if (name.length() == 0) {
			Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (HelperUtility.getLenOfString(name) > 10) {
			Toast.makeText(context, "您输入的姓名过长,请重新输入", Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.length() == 0) {
			Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.length() < 11) {
			// Only lengths under 11 are rejected; longer strings pass this check.
			Toast.makeText(context, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
		} else if(reservationSelected == -1){
			Toast.makeText(context, "请选择预约地点", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(timePickerStr)) {
			Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Creates dialogs by id for Activity's managed showDialog and dismissDialog, so each dialog is
	 * built once and the same instance is reused on later shows.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case DIALOG_TIME_PICKER:
			dialog = ReservationTimePickerDialog.show(context, new ReservationTimePickerDialog.OnTimePickerPositiveClickListener() {

				public void onClick(String month, String day, String noon) {

					dismissDialog(DIALOG_TIME_PICKER);

					// For example, month 3 and day 15 give "3月15日" followed by the noon text.
					timePickerStr = month + "月" + day + "日" + noon;

					timeView.setText(timePickerStr);
					// Switches the field to the text_black color once a time has been chosen.
					timeView.setTextColor(context.getResources().getColor(R.color.text_black));

				}

			}, new ReservationTimePickerDialog.OnTimePickerNegativeClickListener() {

				public void onClick() {

					dismissDialog(DIALOG_TIME_PICKER);

				}

			});
			break;
		case DIALOG_RESERVATING:
			dialog = CustomDialog.show(this, "正在提交预约请求", true, null);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
