/*
 * Builds a full-width department filter dialog anchored to the top and turns list taps into
 * Department callbacks. The static show method fills a refreshable list view with departmentList
 * and maps each tap back to the matching list element. It forwards taps on the container view and
 * any cancel to the caller. It returns the dialog without showing it, so the caller must call
 * show.
 */
package com.galvevia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.galvevia.Adapters.DepartmentListAdapter;
import com.galvevia.Model.Department;
import com.galvevia.R;
import com.galvevia.View.CommonListView;
import com.galvevia.View.CommonRefreshableListView;

import java.util.ArrayList;

public class DepartmentFilterDialog extends Dialog {

	public interface OnDepartmentItemClickListener {
		void OnItemClick(Department department, int position);
	}

	public DepartmentFilterDialog(Context context, int theme) {
		super(context, theme);
	}

	public DepartmentFilterDialog(Context context) {
		super(context);
	}

	public static DepartmentFilterDialog show(Context context, final ArrayList<Department> departmentList,
			final DialogInterface.OnCancelListener cancelListener, final View.OnClickListener otherViewClickListener,
			final OnDepartmentItemClickListener onItemClickListener) {

		DepartmentFilterDialog dialog = new DepartmentFilterDialog(context, R.style.SelectScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.department_filter_dialog_view, null);
		// Pull-to-refresh and load-more are switched off, so the list is a fixed, single-page
		// selection.
		CommonRefreshableListView commonListView = new CommonRefreshableListView(view, null);
		commonListView.getListView().setLoadMoreEnabled(false);
		commonListView.getListView().setRefreshEnabled(false);
		DepartmentListAdapter adapter = new DepartmentListAdapter(context);
		commonListView.getListView().setAdapter(adapter);
		// The adapter is attached before it is filled. Calling clear and then addGroup leaves
		// departmentList as the only, unnamed group.
		adapter.clear();
		adapter.addGroup("", departmentList);
		commonListView.getListView().requestLayout();
		commonListView.setStatus(CommonListView.ListStatus.IDLE);

		// the list has a header row, so item positions are shifted by one
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping the first department gives position 1, so departmentList.get(0)
				// is read and 0 is reported.
				Department item = (Department) departmentList.get(position - 1);
				onItemClickListener.OnItemClick(item, position - 1);
			}
		});

		// Taps on the view with this id are passed unchanged to otherViewClickListener, which must
		// be non-null.
		view.findViewById(R.id.department_filter_dialog_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				otherViewClickListener.onClick(v);
			}
		});

		dialog.setContentView(view);

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setWindowAnimations(R.style.dialogInScaleAnim);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		// cancelListener is called without a check on every cancel, including a touch outside the
		// window, so it must be non-null.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelListener.onCancel(dialog);
			}
		});

		return dialog;
	}

}
