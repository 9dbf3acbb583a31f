/*
 * Binds selectable circles to dialog rows that show the circle's name and a selection marker.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.SelectedCircle;
import com.galvevia.R;

public class AllCircleDialogListAdapter extends LoadMoreGroupedAdapter<SelectedCircle> {

	private static class ViewHolder {
		TextView circlrName;
		View isSelectedTag;
	}

	public AllCircleDialogListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(SelectedCircle item, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;

		// Any convertView with another id is replaced by a fresh inflation, because its tag would
		// not hold this ViewHolder.
		if (view == null || view.getId() != R.id.all_circle_dialog_item_view) {
			view = inflater.inflate(R.layout.all_circle_dialog_item_view, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.circlrName = (TextView) view.findViewById(R.id.circle_name);
			viewHolder.isSelectedTag = (View) view.findViewById(R.id.selected_tag);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}

		viewHolder.circlrName.setText(item.getCircleName());
		if (item.isSelected()) {
			viewHolder.isSelectedTag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the marker's layout space when the circle is not
			// selected.
			viewHolder.isSelectedTag.setVisibility(View.INVISIBLE);
		}

		return view;
	}

}
