/*
 * Feeds a list of ScheduleOrder objects to a ListView, one row per order showing the contact name,
 * creation time and a status label from NameUtil. Rows are recycled: the first time a row is
 * inflated, its three text views are found once and kept in a ViewHolder stored as the row's tag.
 * Later calls reuse that holder. The adapter holds the list by reference, so changes the owner
 * makes appear after notifyDataSetChanged.
 */
package com.velsatia.musicloveteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.ScheduleOrder;
import com.velsatia.musicloveteacher.utils.NameUtil;

import java.util.List;

/**
 * @Description: 预约记录列表适配器（联系人、订单时间、状态）
 */
public class ScheduleRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ScheduleOrder> list;

    public ScheduleRecordAdapter(Context context, List<ScheduleOrder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false applies the layout params from the row
            // XML without adding the row to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_record, parent, false);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_item_record_name);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_item_record_time);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_item_record_status);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so scrolling repeats no findViewById
            // lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleOrder order = list.get(position);
        holder.txtName.setText(order.getContactName());
        holder.txtTime.setText(order.getDateCreated());
        holder.txtStatus.setText(NameUtil.getOrderStatus(order.getOrderStatus()));

        return convertView;
    }

    /**
     * Caches the three text views of one row so getView can fill them directly.
     */
    public static class ViewHolder {
        TextView txtName;
        TextView txtTime;
        TextView txtStatus;
    }
}
