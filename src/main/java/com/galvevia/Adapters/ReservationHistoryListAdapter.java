/*
 * Shows each reservation history entry as a title plus a status label whose text and color depend
 * on the status string. Rows from reservation_history_list_item_view are reused through a
 * tag-stored holder, and other views are replaced by a newly inflated row.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Model.ReservationHistory;
import com.galvevia.R;

public class ReservationHistoryListAdapter extends LoadMoreGroupedAdapter<ReservationHistory> {

    private static class ViewHolder
    {
        TextView titleView;
        TextView statusView;
    }

    public ReservationHistoryListAdapter(Context context)
    {
        super(context);
    }


    @Override
    public View getItemView(ReservationHistory item, View convertView, ViewGroup parent) {
        View view = convertView;

        if ( view == null || view.getId() != R.id.reservation_history_list_item_view)
        {
            view = inflater.inflate(R.layout.reservation_history_list_item_view, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView)view.findViewById(R.id.title);
            holder.statusView = (TextView)view.findViewById(R.id.status);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        holder.titleView.setText(item.getTitle());

        // "0" gets the doing color and "1" gets the success color. Any other value, including an
        // unexpected code, falls through to the failure label and color. Both text and color are
        // set in every branch, so a recycled row never keeps the previous entry's color.
        if(item.getStatus().equals("0")) {
            holder.statusView.setText("预约中");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.reservation_status_doing));
        }else if(item.getStatus().equals("1")) {
            holder.statusView.setText("预约成功");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.reservation_status_success));
        }else {
            holder.statusView.setText("预约失败");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.reservation_status_failure));
        }

        return view;
    }
}
