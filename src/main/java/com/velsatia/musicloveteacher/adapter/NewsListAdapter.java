/*
 * Feeds a ListView with News rows drawn in one of three layouts, chosen for the whole list by
 * setType rather than per row. setType records the layout and sets the placeholder and failure
 * images on the shared BitmapUtils loader. getView then inflates the matching layout, caches its
 * four child views in a ViewHolder, and fills the image, title, formatted time and summary from
 * that row's News. A null list is treated as empty by getCount.
 */
package com.velsatia.musicloveteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatia.frame.utils.TimeFormat;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.News;
import com.lidroid.xutils.BitmapUtils;

import java.util.Date;
import java.util.List;

/**
 * @Description: 最新动态  列表适配器
 * @File: NewsListAdapter.java
 * @Package com.velsatia.musicloveteacher.adapter
 */
public class NewsListAdapter extends BaseAdapter {

    private Context context;
    private List<News> list;
    private BitmapUtils bu;

    /**
     * Three view-type ids, 0, 1 and 2. The list framework needs every type returned by
     * getItemViewType to be below getViewTypeCount, which returns 3.
     */
    private final static int ITEM_READER_INDEX = 0;
    private final static int ITEM_SHOWS_INDEX = ITEM_READER_INDEX + 1;
    private final static int ITEM_ACTIVITY_INDEX = ITEM_SHOWS_INDEX + 1;
    /**
     * Defaults to the activity layout, so an adapter whose setType is never called still renders
     * activity rows, but with BitmapUtils' own default images.
     */
    private int type = ITEM_ACTIVITY_INDEX;

    /**
     * Subtracted from each News creation value before it becomes a Date; for example, a value
     * equal to this constant plus 1000 becomes Date(1000).
     */
    private final static long offset = 62135596800000L;

    public NewsListAdapter(Context context, List<News> list) {
        this.context = context;
        this.list = list;
        // One loader per adapter; its default images are configured later by setType, not here.
        bu = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, the one last passed to setType, so the list only
        // recycles views of that single layout.
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Sets the layout used by later getView calls and picks the matching loading and failure
     * drawables; a value other than the three constants changes the type but leaves the loader's
     * images as they were.
     */
    public void setType(int type) {
        this.type = type;
        if (type == ITEM_ACTIVITY_INDEX) {
            bu.configDefaultLoadingImage(R.drawable.img_news_activity_default);
            bu.configDefaultLoadFailedImage(R.drawable.img_news_activity_default);
        } else if (type == ITEM_SHOWS_INDEX) {
            bu.configDefaultLoadingImage(R.drawable.img_news_show_default);
            bu.configDefaultLoadFailedImage(R.drawable.img_news_show_default);
        } else if (type == ITEM_READER_INDEX) {
            bu.configDefaultLoadingImage(R.drawable.img_logo_default);
            bu.configDefaultLoadFailedImage(R.drawable.img_logo_default);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched with findViewById; the holder stored as its
        // tag lets recycled rows skip those lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == ITEM_ACTIVITY_INDEX) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_activity_list, parent, false);

                holder.imgSurface = (ImageView) convertView.findViewById(R.id.img_news_activity_surface);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_news_activity_title);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_news_activity_time);
                holder.txtSummary = (TextView) convertView.findViewById(R.id.txt_news_activity_summary);
            } else if (type == ITEM_SHOWS_INDEX) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_shows_list, parent, false);

                holder.imgSurface = (ImageView) convertView.findViewById(R.id.img_news_shows_surface);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_news_shows_title);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_news_shows_time);
                holder.txtSummary = (TextView) convertView.findViewById(R.id.txt_news_shows_summary);
            } else if (type == ITEM_READER_INDEX) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);

                holder.imgSurface = (ImageView) convertView.findViewById(R.id.img_news_surface);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_news_title);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_news_time);
                holder.txtSummary = (TextView) convertView.findViewById(R.id.txt_news_summary);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // While the image loads, the view shows the loading image chosen in setType, and it shows
        // the failure image if loading fails.
        bu.display(holder.imgSurface, list.get(position).getFeaturedImage());
        holder.txtTitle.setText(list.get(position).getTitle());
        // The creation value minus offset is read as epoch milliseconds and printed to the minute,
        // with two spaces between the date and the time.
        holder.txtTime.setText(TimeFormat.formatDateToString(new Date(list.get(position).getDateCreated() - offset), "yyyy-MM-dd  HH:mm"));
        holder.txtSummary.setText(list.get(position).getSummary());

        return convertView;
    }

    public static class ViewHolder {
        ImageView imgSurface;
        TextView txtTitle;
        TextView txtTime;
        TextView txtSummary;
    }


}
