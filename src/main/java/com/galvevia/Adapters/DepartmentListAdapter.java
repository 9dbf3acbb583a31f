/*
 * Binds departments to rows of a load-more grouped list, showing the name and marking the selected
 * department with a background color taken from its isSelected flag.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.Department;
import com.galvevia.R;

public class DepartmentListAdapter extends LoadMoreGroupedAdapter<Department> {
	public DepartmentListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(Department e, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getId() != R.id.department_list_item_view) {
			convertView = inflater.inflate(R.layout.department_list_item_view, parent, false);

			viewHolder = new ViewHolder();
			// The id searched for is the root view's own id, so bgView is the row root itself.
			viewHolder.bgView = convertView.findViewById(R.id.department_list_item_view);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();

		// Both branches set a color, so a reused row never keeps the previous department's
		// selection color.
		if (e.isSelected()) {
			viewHolder.bgView.setBackgroundColor(context.getResources().getColor(R.color.bg_dialog_selected));
		} else {
			viewHolder.bgView.setBackgroundColor(context.getResources().getColor(R.color.bg_dialog_un_selected));
		}

		viewHolder.nameView.setText(e.getDepartmentName());

		return convertView;
	}

	private static class ViewHolder {
		View bgView;
		TextView nameView;
	}
}
