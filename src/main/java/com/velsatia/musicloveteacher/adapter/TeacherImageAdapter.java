package com.velsatia.musicloveteacher.adapter;

import android.content.Context;

import com.velsatia.musicloveteacher.entity.Photo;

import java.util.ArrayList;

/**
 * 展示图片列表适配器：与 RegistShowImageAdapter 相同，但没有添加图片的格子（由标题栏按钮添加）
 */
public class TeacherImageAdapter extends RegistShowImageAdapter {
    private ArrayList<Photo> list;

    public TeacherImageAdapter(Context context, ArrayList<Photo> list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
}
