/*
 * Builds a centered picker with three wheels, for month, day and half of the day, and reports the
 * choice as strings when the positive button is tapped. The current choice lives in static fields:
 * show resets them to today's date and the first noon entry, the wheel listeners update them and
 * the button handlers read them. Changing the month refills the shared day list in place with 31,
 * 29 or 30 entries and tries to keep the chosen day. show returns the dialog without displaying
 * it.
 */
package com.galvevia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galvevia.R;
import com.galvevia.View.SpinnerWheelPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预约时间选择器
 * 
 */
public class ReservationTimePickerDialog extends Dialog {

	public ReservationTimePickerDialog(Context context) {
		super(context);
	}

	public ReservationTimePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 供外部ReservationTimePickerDialog实现的接口
	 * 
	 *
	 */
	public interface OnTimePickerPositiveClickListener {
		void onClick(String month, String day, String noon);
	}
	/**
	 * 供外部ReservationTimePickerDialog实现的接口
	 * 
	 *
	 */
	public interface OnTimePickerNegativeClickListener {
		void onClick();
	}

	/**
	 * These static fields are shared by every instance, so opening a second picker resets and
	 * takes over the state of the first.
	 */
	private static String month = "1";
	private static String day = "1";
	private static String noon = "上午";
	/**
	 * dayData is the same list object handed to the day wheel. The month listener clears and
	 * refills it before calling setData again.
	 */
	private static List<String> dayData;
	private static SpinnerWheelPickerView dayPickerView;

	public static ReservationTimePickerDialog show(Context context, final OnTimePickerPositiveClickListener positiveClickListener, final OnTimePickerNegativeClickListener negativeClickListener ) {
		
		ReservationTimePickerDialog dialog = new ReservationTimePickerDialog(context, R.style.SelectScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.reservation_time_picker_dialog_view, null);
		SpinnerWheelPickerView monthPickerView = (SpinnerWheelPickerView) view.findViewById(R.id.month);
		dayPickerView = (SpinnerWheelPickerView) view.findViewById(R.id.day);
		SpinnerWheelPickerView noonPickerView = (SpinnerWheelPickerView) view.findViewById(R.id.noon);

		// 准备数据
		List<String> monthData = new ArrayList<String>();
		dayData = new ArrayList<String>();
		List<String> noonData = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			monthData.add(String.valueOf(i));
		}
		// The first day list always has 30 entries, whatever the current month.
		for (int i = 1; i <= 30; i++) {
			dayData.add(String.valueOf(i));
		}
		noonData.add("上午");
		noonData.add("下午");
		
		// 添加数据
		monthPickerView.setData(monthData);
		dayPickerView.setData(dayData);
		noonPickerView.setData(noonData);
		
		//默认选择当前月份
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so a March date gives 2 here, longMonth 3, and wheel
		// index 2.
		int longMonth = cal.get(Calendar.MONTH) + 1;
		month = String.valueOf(longMonth);
		int longDay = cal.get(Calendar.DAY_OF_MONTH);
		day = String.valueOf(longDay);
		try {
			monthPickerView.setSelected(longMonth - 1);
			dayPickerView.setSelected(longDay - 1);
		} catch (Exception e) {
			monthPickerView.setSelected(0);
			dayPickerView.setSelected(0);
			month = "1";
			day = "1";
		}
		noonPickerView.setSelected(0);
		noon = "上午";
		
		// 设置监听
		monthPickerView.setOnSelectListener(new SpinnerWheelPickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				month = text;
				
				// The month wheel only holds the strings 1 to 12, so parsing yields a value in
				// that range.
				int monthInt = Integer.parseInt(text);
				
				/**
				 * 判断当月的天数
				 */
				if (monthInt == 1 || monthInt == 3 || monthInt == 5 || monthInt == 7 || monthInt == 8 || monthInt == 10
						|| monthInt == 12) {
					/**
					 * 显示31天
					 */
					dayData.clear();
					for (int i = 1; i <= 31; i++) {
						dayData.add(String.valueOf(i));
					}
					dayPickerView.setData(dayData);
					try {
						// Keeps the chosen day when the month changes.
						dayPickerView.setSelected(Integer.parseInt(day) - 1);
					} catch (Exception e) {
						dayPickerView.setSelected(0);
					}
				} else if (monthInt == 2) {
					/**
					 * 显示29天
					 */
					dayData.clear();
					for (int i = 1; i <= 29; i++) {
						dayData.add(String.valueOf(i));
					}
					dayPickerView.setData(dayData);
					// If day was 31 and February is picked, index 30 is requested on a 29-entry
					// list. If setSelected throws, the wheel and day both fall back to 1.
					try {
						dayPickerView.setSelected(Integer.parseInt(day) - 1);
					} catch (Exception e) {
						dayPickerView.setSelected(0);
						day = "1";
					}
				}
				else {
					/**
					 * 显示30天
					 */
					dayData.clear();
					for (int i = 1; i <= 30; i++) {
						dayData.add(String.valueOf(i));
					}
					dayPickerView.setData(dayData);
					try {
						dayPickerView.setSelected(Integer.parseInt(day) - 1);
					} catch (Exception e) {
						dayPickerView.setSelected(0);
						day = "1";
					}
				}
			}
		});


		dayPickerView.setOnSelectListener(new SpinnerWheelPickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// The day and noon wheels only record the selected text for the button handler.
				day = text;
			}
		});

		noonPickerView.setOnSelectListener(new SpinnerWheelPickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				noon = text;
			}
		});

		view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the last recorded values, for example month "3" and day "15". The dialog
				// is not dismissed here.
				positiveClickListener.onClick(month, day, noon);
			}
		});

		view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeClickListener.onClick();
			}
		});

		dialog.setContentView(view);
		// Gravity is set on the live attributes, and setAttributes below applies it together with
		// the 0.5 dim.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		

		return dialog;
	}
}
