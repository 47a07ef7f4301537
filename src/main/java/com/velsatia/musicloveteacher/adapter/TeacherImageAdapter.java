/*
 * Shows a teacher's photos that are already on the server, and overrides the count, item lookup
 * and deletion of RegistShowImageAdapter. A delete posts the photo's id using the app's shared
 * cookie store. Only when the server answers success is the photo removed from the list and the
 * view redrawn. A failed answer shows the server's message, and a network failure shows a fixed
 * error; in both cases the list is unchanged.
 */
package com.velsatia.musicloveteacher.adapter;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.Photo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 展示图片列表适配器：与 RegistShowImageAdapter 相同，但没有添加图片的格子（由标题栏按钮添加），
 * 图片已在服务器上，删除时也从服务器删除
 */
public class TeacherImageAdapter extends RegistShowImageAdapter {
    /**
     * Kept here because getCount, getItem and removePhoto read them directly.
     */
    private Context context;
    private ArrayList<Photo> list;

    public TeacherImageAdapter(Context context, ArrayList<Photo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Counts only the photos themselves; a null list counts as zero.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    protected void removePhoto(int position) {
        // The photo object is captured rather than the position, so the callback removes the right
        // item even if positions shift while the request is running. remove(Object) compares with
        // equals, which Photo does not override, so it matches this exact instance.
        final Photo photo = list.get(position);
        RequestParams params = new RequestParams();
        params.addBodyParameter("PhotoId", String.valueOf(photo.getId()));
        HttpUtils hu = new HttpUtils();
        // Uses the shared cookie store, so this request sends the same cookies as the rest of the
        // app.
        hu.configCookieStore(BaseApplication.getCookies());
        hu.send(HttpRequest.HttpMethod.POST, "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/PhotoUpload/DeletePhoto.aspx",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply is parsed without a type for Data, since only Success and
                        // Message are read.
                        MessageDataBean<?> message = new Gson().fromJson(responseInfo.result, MessageDataBean.class);
                        if (message.isSuccess()) {
                            list.remove(photo);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, message.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(context, "网络异常，请稍候再试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
