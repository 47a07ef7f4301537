/*
 * Backs a photo grid that holds up to nine photos plus a trailing add tile. getCount adds one slot
 * for the add tile while fewer than nine photos exist, and getView draws the add drawable at the
 * position equal to the photo count. Other cells show a photo: it is read from a local file when
 * its id is 0, and loaded by BitmapUtils from its path otherwise. showDelBtn toggles the delete
 * badges on all photo cells, and tapping a badge asks for confirmation before the photo is removed
 * from the list and the grid redrawn.
 */
package com.velsatia.musicloveteacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.Photo;
import com.lidroid.xutils.BitmapUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @Description: 照片列表适配器
 * @File: RegistShowImageAdapter.java
 * @Package com.velsatia.musicloveteacher.adapter
 */
public class RegistShowImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Photo> list;
    private BitmapUtils bu;
    /**
     * Whether photo cells show their delete badge; it starts hidden and changes only through
     * showDelBtn, which also redraws.
     */
    private boolean isShowDel;

    public RegistShowImageAdapter(Context context, ArrayList<Photo> list) {
        this.context = context;
        this.list = list;
        bu = new BitmapUtils(context);
        isShowDel = false;
    }

    @Override
    public int getCount() {
        // Worked counts: a null list gives 1 (the add tile only), 3 photos give 4, 8 give 9, and 9
        // or more give 9 with no add tile, since the slot after the ninth photo is never
        // requested.
        return list == null ? 1 : (list.size() < 9 ? list.size() + 1 : 9);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add-tile position, which is one past the last photo.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void showDelBtn(boolean isShowDel) {
        this.isShowDel = isShowDel;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_show, parent, false);
            holder.imgTeacher = (ImageView) convertView.findViewById(R.id.img_teacher_show);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_teacher_show_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (isShowAddItem(position)) {
            holder.imgTeacher.setImageResource(R.drawable.img_add_photo);
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            // An id of 0 marks a photo read directly from its file path on the device; any other
            // id has its path handed to BitmapUtils.
            if (list.get(position).getId() == 0) {
                holder.imgTeacher.setImageBitmap(getLocalBitmap(list.get(position).getPath()));
            } else {
                bu.display(holder.imgTeacher, list.get(position).getPath());
            }
            if (isShowDel) {
                holder.imgDelete.setVisibility(View.VISIBLE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
            }
            // The listener captures this cell's position at bind time; removal shifts later photos
            // down, and notifyDataSetChanged rebinds every cell with its new position.
            holder.imgDelete.setOnClickListener(new BtnClickListener(position));
        }


        return convertView;
    }

    public static class ViewHolder {
        ImageView imgTeacher;
        ImageView imgDelete;
    }

    // 加载本地图片
    private Bitmap getLocalBitmap(String url) {
        // Decodes the file at the given path on the calling thread; it returns null when the file
        // cannot be opened or its contents cannot be decoded.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void removePhoto(int position) {
        // Removes the photo from the list passed to the constructor, so the caller's list shrinks
        // as well.
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * True only for the slot right after the last photo; with a null list, that slot is position
     * 0.
     */
    private boolean isShowAddItem(int position) {
        int size = list == null ? 0 : list.size();
        return position == size;
    }


    class BtnClickListener implements View.OnClickListener {
        private int position;

        public BtnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_teacher_show_delete:
                    new AlertDialog.Builder(context).setTitle("删除").setMessage("是否要删除此照片？").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removePhoto(position);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // The cancel button has no action of its own; the dialog closes and the
                        // list is untouched.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                    break;
            }
        }
    }
}
