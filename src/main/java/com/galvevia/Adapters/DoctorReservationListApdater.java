/*
 * Renders hospital choices for a doctor reservation as list rows and highlights each item whose
 * isSelected flag is set. Rows are recycled by matching the root view id, and their child views
 * are held in a ViewHolder stored as the tag.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.DoctorReservationInfo;
import com.galvevia.R;

public class DoctorReservationListApdater extends LoadMoreGroupedAdapter<DoctorReservationInfo> {

	public DoctorReservationListApdater(Context context) {
		super(context);
	}

	@Override
	public View getItemView(DoctorReservationInfo item, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null || view.getId() != R.id.doctor_reservation_list_item_view) {
			view = inflater.inflate(R.layout.doctor_reservation_list_item_view, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.bgView = view.findViewById(R.id.bg_view);
			viewHolder.nameView = (TextView) view.findViewById(R.id.name_view);
			viewHolder.selectedView = view.findViewById(R.id.selected_view);
			view.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.nameView.setText(item.hospital);
		// Both branches set the background, text colour and marker visibility, so a recycled row
		// never keeps the styling of the item it showed before; GONE also frees the marker's space
		// in the layout.
		if(item.isSelected == true) {
			holder.bgView.setBackgroundResource(R.drawable.bg_circular_corner_purple);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.text_purple));
			holder.selectedView.setVisibility(View.VISIBLE);
		} else {
			holder.bgView.setBackgroundResource(R.drawable.bg_circular_corner_text_gray);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.text_black));
			holder.selectedView.setVisibility(View.GONE);
		}
		return view;
	}
	
	private static class ViewHolder {
		View bgView;
		TextView nameView;
		View selectedView;
	}

}
