/*
 * Lists a teacher's orders and lets the teacher accept or reject pending ones from the row itself.
 * getView fills each row from its Order: for status 1 it shows the agree/disagree buttons, and for
 * status 2 or 3 it shows a coloured status label instead. A button tap opens a confirmation dialog
 * whose positive button posts the order id and new status through the shared HttpUtils, which
 * carries the application's cookies. On a successful reply, the local Order's status is changed
 * and notifyDataSetChanged redraws the row in its new state. One progress dialog covers every
 * request.
 */
package com.velsatia.musicloveteacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.Order;
import com.velsatia.musicloveteacher.utils.NameUtil;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.velsatia.musicloveteacher.view.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * @Description: 订单适配器
 */
public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<Order> list;
    /**
     * Image loader for the student avatar; only a failure image is configured for it.
     */
    private BitmapUtils bu;
    /**
     * HTTP client shared by every row; the constructor gives it BaseApplication's cookie store, so
     * each order update is sent with those cookies.
     */
    private HttpUtils hu;
    /**
     * A single progress dialog, created once and reused for every agree or reject request.
     */
    private CustomProgressDialog mDialog;

    public OrderAdapter(Context context, List<Order> list) {
        this.context = context;
        this.list = list;
        bu = new BitmapUtils(context);
        bu.configDefaultLoadFailedImage(R.drawable.img_logo_default);
        hu = new HttpUtils();
        hu.configCookieStore(BaseApplication.getCookies());
        mDialog = CustomProgressDialog.createDialog(context,false);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates item_order and caches its nine child views in a ViewHolder tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
            holder.imgLogo = (RoundedImageView) convertView.findViewById(R.id.img_student_logo);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_student_name);
            holder.txtage = (TextView) convertView.findViewById(R.id.txt_student_age);
            holder.llDealing = (LinearLayout) convertView.findViewById(R.id.ll_dealing_control);
            holder.btnDisagree = (Button) convertView.findViewById(R.id.btn_disagree_order);
            holder.btnAgree = (Button) convertView.findViewById(R.id.btn_agree_order);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_order_status);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_order_appoint_time);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_order_appoint_address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bu.display(holder.imgLogo, "");
        holder.txtName.setText(list.get(position).getStudentName());
        holder.txtage.setText("22");

        // Status decides which widget shows: 1 reveals the buttons and hides the label, while 2
        // and 3 hide the buttons and show NameUtil's text for the status in the agree or disagree
        // colour. Each branch sets both visibilities because the row may be a recycled view left
        // in another state.
        if (list.get(position).getStatus() == 1) {//等待处理
            holder.llDealing.setVisibility(View.VISIBLE);
            holder.txtStatus.setVisibility(View.GONE);
        } else if (list.get(position).getStatus() == 2) {//已确定
            holder.llDealing.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.color_order_agree));
            holder.txtStatus.setText(NameUtil.getOrderStatus(list.get(position).getStatus()));
        } else if (list.get(position).getStatus() == 3) {//已拒绝
            holder.llDealing.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.color_order_disagree));
            holder.txtStatus.setText(NameUtil.getOrderStatus(list.get(position).getStatus()));
        }

        // NameUtil turns the order's weekId and dayType into the appointment time text that
        // follows the prefix.
        holder.txtTime.setText("约课时间：" + NameUtil.getWeekAndPeriod(list.get(position).getWeekId(), list.get(position).getDayType()));
        holder.txtAddress.setText("约课地址：" + list.get(position).getAddress());

        // New listeners are attached on every bind, so the position they capture always matches
        // the order this recycled view currently shows.
        holder.btnAgree.setOnClickListener(new BtnClickListener(position));
        holder.btnDisagree.setOnClickListener(new BtnClickListener(position));

        return convertView;
    }

    public static class ViewHolder {
        RoundedImageView imgLogo;
        TextView txtName;
        TextView txtage;
        Button btnAgree;
        Button btnDisagree;
        TextView txtStatus;
        LinearLayout llDealing;
        TextView txtTime;
        TextView txtAddress;
    }

    /**
     * Click handler tied to one row position; it branches on the clicked view's id, so one class
     * serves both buttons.
     */
    class BtnClickListener implements View.OnClickListener {
        private int position;

        public BtnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_disagree_order:
                    // The request is sent only from the dialog's positive button; the negative
                    // button just dismisses the dialog and leaves the order alone.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("拒绝此订单？").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params = new RequestParams();
                                    // The status sent here, 3, is the same value written to the
                                    // local Order on success, which getView then draws as the
                                    // rejected label.
                                    params.addBodyParameter("OrderId", String.valueOf(list.get(position).getOrderId()));
                                    params.addBodyParameter("OrderStatus", "3");

                                    // The progress dialog is shown before sending and dismissed in
                                    // whichever callback runs; the isShowing check avoids
                                    // dismissing it when it is already gone.
                                    mDialog.show();
                                    hu.send(HttpRequest.HttpMethod.POST,
                                            "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Order/SetTeacherOrder.aspx",
                                            params,
                                            new RequestCallBack<String>() {
                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    if (mDialog.isShowing()) {
                                                        mDialog.dismiss();
                                                    }
                                                    String result = responseInfo.result;
                                                    System.out.println("result->" + result);

                                                    Gson gson = new Gson();
                                                    // The reply body is parsed with Gson into a
                                                    // MessageDataBean; only its isSuccess flag decides
                                                    // between updating the row and showing a failure
                                                    // toast.
                                                    MessageDataBean message = gson.fromJson(result, MessageDataBean.class);
                                                    if (message.isSuccess()) {
                                                        Toast.makeText(context, "订单已拒绝！", Toast.LENGTH_SHORT).show();
                                                        // Changing the Order in place instead of reloading
                                                        // the list, then calling notifyDataSetChanged, makes
                                                        // getView rebind the row with the status label
                                                        // instead of the buttons.
                                                        list.get(position).setStatus(3);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(context, "订单拒绝失败！", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    if (mDialog.isShowing()) {
                                                        mDialog.dismiss();
                                                    }
                                                    System.out.println("err->" + msg);
                                                    Toast.makeText(context, "网络异常，请稍候再试！", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case R.id.btn_agree_order:
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("确认此订单？").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("OrderId", String.valueOf(list.get(position).getOrderId()));
                                    // Same request as the reject path, but with status 2, which
                                    // getView draws as the confirmed label in the agree colour.
                                    params.addBodyParameter("OrderStatus", "2");

                                    mDialog.show();
                                    hu.send(HttpRequest.HttpMethod.POST,
                                            "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Order/SetTeacherOrder.aspx",
                                            params,
                                            new RequestCallBack<String>() {
                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    if (mDialog.isShowing()) {
                                                        mDialog.dismiss();
                                                    }
                                                    String result = responseInfo.result;
                                                    System.out.println("result->" + result);

                                                    Gson gson = new Gson();
                                                    MessageDataBean message = gson.fromJson(result, MessageDataBean.class);
                                                    if (message.isSuccess()) {
                                                        Toast.makeText(context, "订单已确认！", Toast.LENGTH_SHORT).show();
                                                        // Marks the order as status 2 locally, so the redraw
                                                        // hides the buttons and shows the confirmed label.
                                                        list.get(position).setStatus(2);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(context, "订单确认失败！", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    if (mDialog.isShowing()) {
                                                        mDialog.dismiss();
                                                    }
                                                    System.out.println("err->" + msg);
                                                    Toast.makeText(context, "网络异常，请稍候再试！", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
            }
        }
    }
}
