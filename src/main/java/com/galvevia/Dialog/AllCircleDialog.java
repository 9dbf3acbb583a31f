/*
 * Builds and immediately shows a full-width, dimmed dialog that lists the given circles and
 * reports each tap by its list position. The static show method inflates the layout and wires a
 * CommonListView to an adapter that holds the list as one unnamed group. It returns the dialog
 * already visible, so the caller can dismiss it.
 */
package com.galvevia.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.galvevia.Adapters.AllCircleDialogListAdapter;
import com.galvevia.Model.SelectedCircle;
import com.galvevia.R;
import com.galvevia.View.CommonListView;

import java.util.ArrayList;

public class AllCircleDialog extends Dialog {

	public interface OnCircleItemClickListener {
		void onClick(int position);
	}

	public AllCircleDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public AllCircleDialog(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	public static AllCircleDialog show(Context context,
			ArrayList<SelectedCircle> circleList,
			final OnCircleItemClickListener listener) {

		AllCircleDialog dialog = new AllCircleDialog(context,
				R.style.CustomProgressDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.all_circle_dialog_view, null);
		dialog.setContentView(view);
		
		CommonListView commonListView = new CommonListView(view, null);
		AllCircleDialogListAdapter adapter = new AllCircleDialogListAdapter(context);
		// Clearing and then adding one group means the adapter shows only circleList, as a single
		// group with an empty name.
		adapter.clear();
		adapter.addGroup("", circleList);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().requestLayout();
		commonListView.setStatus(CommonListView.ListStatus.IDLE);
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The raw list position is passed on unchanged, with no header offset, and the
				// dialog stays open. The listener must be non-null and must handle dismissing the
				// dialog.
				listener.onClick(position);
			}
		});
		
		
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}
}
