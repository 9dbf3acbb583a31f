/*
 * Renders a user's problem history as list rows showing a title, an unread marker, a status label
 * and a relative update time. Each item's integer status maps to one of five fixed labels, and the
 * time text comes from TimeUtility using the context kept by this adapter.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.ProblemHistory;
import com.galvevia.R;
import com.galvevia.Utility.TimeUtility;

public class ProblemHistoryListAdapter extends LoadMoreGroupedAdapter<ProblemHistory> {

	private Context context;
	
	public ProblemHistoryListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getItemView(ProblemHistory item, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null || view.getId() != R.id.problem_history_list_item_view) {
			view = inflater.inflate(R.layout.problem_history_list_item_view, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.unReadTagView = (ImageView) view.findViewById(R.id.unread_tag);
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.statusView = (TextView) view.findViewById(R.id.status);
			viewHolder.timeView = (TextView) view.findViewById(R.id.time);
			view.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.titleView.setText(item.getTitle());
		// INVISIBLE hides the unread marker for viewed items but keeps its space, so titles stay
		// aligned across read and unread rows.
		if(item.getIsViewed() == true) {
			viewHolder.unReadTagView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.unReadTagView.setVisibility(View.VISIBLE);
		}
		// Only statuses 3, 4, 2 and 6 have their own labels; every other value, including 0 or a
		// negative number, falls through to the last label.
		if(item.getStatus() == 3) {
			viewHolder.statusView.setText("已回复");
		} else if(item.getStatus() == 4) {
			viewHolder.statusView.setText("待评价");
		} else if(item.getStatus() == 2) {
			viewHolder.statusView.setText("已评价");
		} else if(item.getStatus() == 6) {
			viewHolder.statusView.setText("已关闭");
		} else {
			viewHolder.statusView.setText("待处理");
		}
		viewHolder.timeView.setText(TimeUtility.getRelativeTimeRepresentation(context, item.getUpdateTime()));
		return view;
	}
	
	private static class ViewHolder {
		ImageView unReadTagView;
		TextView titleView;
		TextView statusView;
		TextView timeView;
	}
	
}
