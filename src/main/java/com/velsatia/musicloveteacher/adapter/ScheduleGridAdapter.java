/*
 * Renders a weekly timetable grid in which each cell is one TeacherSchedule entry from a flat
 * list, shown in list order. Entries with weekId 0 are header cells labelled with the period name,
 * and entries with dayType 0 are header cells labelled with the weekday name. The rest are slots:
 * disabled slots show a set-up prompt in the default colours, and enabled slots show booked and
 * remaining counts on a background chosen by class type and home service.
 */
package com.velsatia.musicloveteacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.TeacherSchedule;

import java.util.List;

/**
 * @Description: 日程表gridview适配器
 * @File: ScheduleGridAdapter.java
 * @Package com.velsatia.musicloveteacher.adapter
 */
public class ScheduleGridAdapter extends BaseAdapter {

    private Context context;
    private List<TeacherSchedule> list;

    public ScheduleGridAdapter(Context context, List<TeacherSchedule> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a new empty TeacherSchedule rather than null, though getCount then
        // reports 0, so no position is normally requested.
        return list == null ? new TeacherSchedule() : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each cell holds a single TextView, cached in the holder so recycled cells skip the
        // lookup.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.txt_item_schedule);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The weekId test comes first, so an entry with both weekId 0 and dayType 0 is drawn as a
        // period header, not a weekday header.
        if (list.get(position).getWeekId() == 0) {
            holder.text.setBackgroundColor(context.getResources().getColor(R.color.color_bg_appoint_title));
            holder.text.setClickable(false);
            holder.text.setTextColor(Color.WHITE);
            holder.text.setText(list.get(position).getPeriodName());
        } else if (list.get(position).getDayType() == 0) {
            holder.text.setBackgroundColor(context.getResources().getColor(R.color.color_bg_appoint_title));
            holder.text.setTextColor(Color.WHITE);
            holder.text.setClickable(false);
            holder.text.setText(list.get(position).getWeekName());
        } else {
            // An entry counts as a slot only when both weekId and dayType are non-zero; isEnabled
            // then separates unset slots from bookable ones.
            if (!list.get(position).isEnabled()) {
                holder.text.setText("设置");
                holder.text.setBackgroundColor(context.getResources().getColor(R.color.color_bg_appoint_default));
                holder.text.setTextColor(context.getResources().getColor(R.color.color_txt_no_appoint));
            } else {
                // classType 2 uses the multi-student colour whatever the home-service value; other
                // class types choose between two single-student colours by homeService 1 or 2.
                if (list.get(position).getClassType() == 2) {
                    holder.text.setBackgroundColor(context.getResources().getColor(R.color.color_bg_appoint_multi));
                    // Two lines joined by a newline: reservationNumber after the first word and
                    // appointmentNumber after the second; for example, 3 and 2 give 约3人 above 余2人.
                    holder.text.setText("约" + list.get(position).getReservationNumber() + "人\n余"
                            + list.get(position).getAppointmentNumber() + "人");
                    holder.text.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    if (list.get(position).getHomeService() == 1) {//上门
                        holder.text.setBackgroundColor(context.getResources().getColor(R.color.color_bg_appoint_single_homeserver));
                        holder.text.setText("约" + list.get(position).getReservationNumber() + "人\n余"
                                + list.get(position).getAppointmentNumber() + "人");
                        holder.text.setTextColor(context.getResources().getColor(R.color.white));
                    } else if (list.get(position).getHomeService() == 2) {//不上门
                        holder.text.setBackgroundColor(context.getResources().getColor(R.color.color_bg_appoint_single_nohomeserver));
                        holder.text.setText("约" + list.get(position).getReservationNumber() + "人\n余"
                                + list.get(position).getAppointmentNumber() + "人");
                        holder.text.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView text;
    }
}
