/*
 * Lists the teacher's orders in pages of 20, filtered by a status chosen from four tabs, and lets
 * a long-pressed order be deleted after two dialogs. getOrders builds the query from currentStatus
 * and currentIndex, shows the progress dialog, and in its callback replaces or appends to the
 * shared list depending on isMore. Tabs, pull-to-refresh and load-more only adjust those fields
 * before calling getOrders. The first load is started from setMoreAction, not initData. Tapping an
 * order opens AppointOrderActivity with its id, and a confirmed delete posts a status update and
 * then removes the row locally.
 */
package com.velsatia.musicloveteacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatia.frame.utils.BaseActivity;
import com.velsatia.frame.views.XListView;
import com.velsatia.musicloveteacher.AppManager;
import com.velsatia.musicloveteacher.BaseApplication;
import com.velsatia.musicloveteacher.R;
import com.velsatia.musicloveteacher.adapter.OrderAdapter;
import com.velsatia.musicloveteacher.entity.MessageDataBean;
import com.velsatia.musicloveteacher.entity.Order;
import com.velsatia.musicloveteacher.view.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderActiivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final int	PAGE_SIZE				= 20;
	/**
	 * An empty status means all orders; getOrders then leaves the orderStatus parameter out
	 * entirely rather than sending it empty.
	 */
	private static final String ORDER_STATUS_ALL = "";
	private static final String ORDER_STATUS_WAITING = "1";
	private static final String ORDER_STATUS_CONFIRMED = "2";
	private static final String ORDER_STATUS_REFUSED = "3";
	private HttpUtils	hu;
	/**
	 * Shared by getOrders and the delete request; each rebuilds it just before sending, so neither
	 * inherits the other's parameters.
	 */
	private RequestParams params;
	private OrderAdapter adapter;
	private List<Order> list;
	private String orderUrl;
	private boolean isMore = false;
	private CustomProgressDialog mDialog;
	@ViewInject(R.id.tab_order_all)
	private RelativeLayout rlOrderAll;
	@ViewInject(R.id.img_label_order_tab_all)
	private ImageView imgOrderAll;
	@ViewInject(R.id.tab_order_waiting)
	private RelativeLayout rlOrderWaiting;
	@ViewInject(R.id.img_label_order_tab_waiting)
	private ImageView imgOrderWaiting;
	@ViewInject(R.id.tab_order_confirmed)
	private RelativeLayout rlOrderConfirmed;
	@ViewInject(R.id.img_label_order_tab_confirmed)
	private ImageView imgOrderConfirmed;
	@ViewInject(R.id.tab_order_refused)
	private RelativeLayout rlOrderRefused;
	@ViewInject(R.id.img_label_order_tab_refused)
	private ImageView imgOrderRefused;
	
	@ViewInject(R.id.img_title_left_02)
	private ImageView btnBack;					// 返回
	@ViewInject(R.id.txt_title_center_02)
	private TextView txtTitle;					// 标题
	@ViewInject(R.id.xlv_order)
	private XListView xlvOrder;
	
	/**
	 * Status value sent to the server; it changes together with currentSelect when a tab is
	 * clicked.
	 */
	private String currentStatus = ORDER_STATUS_ALL;
	/**
	 * 1-based page index: reset to 1 on refresh or tab change, increased on load-more, and
	 * decreased again when a load-more fails.
	 */
	private int currentIndex = 1;
	/**
	 * Tab last loaded (1 all, 2 waiting, 3 confirmed, 4 refused). Tab clicks compare against it to
	 * avoid reloading the tab already shown. It starts at 1 to match the all tab and the empty
	 * status.
	 */
	private int currentSelect = 1;

	@Override
	protected void initPreViewAction() {
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order);
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		txtTitle.setText("我的订单");
		hu = new HttpUtils();
		hu.configCookieStore(BaseApplication.getCookies());
		// A cache expiry of 0 makes every GET go to the server, so reloading a page after a delete
		// does not return an earlier cached response.
		hu.configCurrentHttpCacheExpiry(0);
		orderUrl = "http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Order/TeacherOrderList.aspx";
		list = new ArrayList<>();
		adapter = new OrderAdapter(this, list);
		xlvOrder.setAdapter(adapter);
		xlvOrder.setXListViewListener(xListViewListener);
		xlvOrder.setPullLoadEnable(true);
		// The dialog is only created here; getOrders shows it before each request.
		mDialog = CustomProgressDialog.createDialog(this, false);
	}

	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
		
		rlOrderAll.setOnClickListener(this);
		rlOrderWaiting.setOnClickListener(this);
		rlOrderConfirmed.setOnClickListener(this);
		rlOrderRefused.setOnClickListener(this);
		
		xlvOrder.setOnItemClickListener(this);
		xlvOrder.setOnItemLongClickListener(this);
	}

	@Override
	protected void setMoreAction() {
		// Loads the first page of all orders using the initial field values: empty status, index
		// 1, isMore false.
		getOrders();
	}

	private void getOrders() {
		params = new RequestParams();
		if(!currentStatus.equals(""))
			params.addQueryStringParameter("orderStatus", currentStatus);
		params.addQueryStringParameter("pageSize", String.valueOf(PAGE_SIZE));
		params.addQueryStringParameter("pageIndex", String.valueOf(currentIndex));
		System.out.println("orderStatus->" + currentStatus);
		System.out.println("pageSize->" +PAGE_SIZE);
		System.out.println("pageIndex->" + currentIndex);
		// Unlike the news list, the dialog is shown for every fetch, including pull-to-refresh and
		// load-more.
		mDialog.show();
		hu.send(HttpRequest.HttpMethod.GET, orderUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				xlvOrder.stopRefresh();
				xlvOrder.stopLoadMore();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println("result->" + result);
				Gson gson = new Gson();
				Type type = new TypeToken<MessageDataBean<List<Order>>>() {
				}.getType();
				MessageDataBean<List<Order>> message = gson.fromJson(result, type);
				if (message.isSuccess()) {
					List<Order> orders = message.getData();
					// On a refresh or tab switch the new page replaces the list; on load-more it
					// is appended after the rows already shown.
					if(!isMore){
						list.clear();
					}
					list.addAll(orders);
					adapter.notifyDataSetChanged();
				} else {
					// A first-page response without success empties the list so another tab's
					// orders do not linger, while a load-more keeps what is shown and only shows a
					// message.
					if(!isMore){
						list.clear();
						adapter.notifyDataSetChanged();
					}
					showShortToast("没有更多数据！");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("err->" + msg);
				xlvOrder.stopRefresh();
				xlvOrder.stopLoadMore();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Example: load-more moves currentIndex from 3 to 4; a failure sets it back to 3,
				// so the next attempt asks for page 4 again.
				if (isMore) {// 加载失败，下次仍加载这一页
					currentIndex--;
				}
				showShortToast("网络异常，请稍候再试！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_order_all:
			imgOrderAll.setVisibility(View.VISIBLE);
			imgOrderWaiting.setVisibility(View.GONE);
			imgOrderConfirmed.setVisibility(View.GONE);
			imgOrderRefused.setVisibility(View.GONE);
			// The status is assigned even when the tab is reselected, but a request is sent only
			// when currentSelect actually changes.
			currentStatus = ORDER_STATUS_ALL;
			if(currentSelect!=1){
				currentSelect = 1;
				currentIndex = 1;
				isMore = false;
				getOrders();
			}
			break;
		case R.id.tab_order_waiting:
			imgOrderAll.setVisibility(View.GONE);
			imgOrderWaiting.setVisibility(View.VISIBLE);
			imgOrderConfirmed.setVisibility(View.GONE);
			imgOrderRefused.setVisibility(View.GONE);
			currentStatus = ORDER_STATUS_WAITING;
			if(currentSelect!=2){
				currentSelect = 2;
				currentIndex = 1;
				isMore = false;
				getOrders();
			}
			break;
		case R.id.tab_order_confirmed:
			imgOrderAll.setVisibility(View.GONE);
			imgOrderWaiting.setVisibility(View.GONE);
			imgOrderConfirmed.setVisibility(View.VISIBLE);
			imgOrderRefused.setVisibility(View.GONE);
			currentStatus = ORDER_STATUS_CONFIRMED;
			if(currentSelect!=3){
				currentSelect = 3;
				currentIndex = 1;
				isMore = false;
				getOrders();
			}
			break;
		case R.id.tab_order_refused:
			imgOrderAll.setVisibility(View.GONE);
			imgOrderWaiting.setVisibility(View.GONE);
			imgOrderConfirmed.setVisibility(View.GONE);
			imgOrderRefused.setVisibility(View.VISIBLE);
			currentStatus = ORDER_STATUS_REFUSED;
			if(currentSelect!=4){
				currentSelect = 4;
				currentIndex = 1;
				isMore = false;
				getOrders();
			}
			break;
		case R.id.img_title_left_02:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The order is picked by the adapter row id rather than the position argument.
		Order order = list.get((int) id);
		Bundle bundle = new Bundle();
		bundle.putLong("id", order.getOrderId());
		startActivity(AppointOrderActivity.class,bundle);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDeleteItem((int) id);
		// Returning true consumes the long press, so a normal item click does not also open the
		// order.
		return true;
	}

	private void showDeleteItem(final int position) {
		// Whichever item is chosen from the list_item array, the confirmation dialog opens,
		// because which is never checked.
		new AlertDialog.Builder(this).setTitle("").setItems(R.array.list_item, new DialogInterface.OnClickListener() {

			// 当点击按键时的相应操作
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDeleteWarning(position);
			}
		}).create().show();
	}
	private void showDeleteWarning(final int position) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除此订单？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The order is fixed when the user confirms and is captured as final, so
						// the success callback removes that exact object from the list.
						final Order order = list.get(position);
						params = new RequestParams();
						params.addBodyParameter("OrderId", String.valueOf(order.getOrderId()));
						// A delete is sent as a status update to the SetTeacherOrder endpoint with
						// a fixed OrderStatus value, not as a separate delete call.
						params.addBodyParameter("OrderStatus", "6");
								hu.send(HttpRequest.HttpMethod.POST,
										"http://" + BaseApplication.SERVER_HOST + ":8011/MobileClient_2/Order/SetTeacherOrder.aspx", params, new RequestCallBack<String>() {

											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												String result = responseInfo.result;
												System.out.println("result->" + result);
												Gson gson = new Gson();
												// Parsed as a raw MessageDataBean because only the
												// success flag is read.
												MessageDataBean message = gson.fromJson(result, MessageDataBean.class);
												if (message.isSuccess()) {
													Toast.makeText(OrderActiivty.this, "订单删除成功！", Toast.LENGTH_SHORT).show();
													// Only the local list and adapter change; the order
													// list is not fetched again after a delete.
													list.remove(order);
													adapter.notifyDataSetChanged();
												} else {
													Toast.makeText(OrderActiivty.this, "订单删除失败！", Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onFailure(HttpException error, String msg) {
												System.out.println("err->" + msg);
												Toast.makeText(OrderActiivty.this, "网络异常，请稍候再试！", Toast.LENGTH_SHORT).show();
											}

										});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	// xlist listener
	private XListView.IXListViewListener	xListViewListener	= new XListView.IXListViewListener() {

														@Override
														public void onRefresh() {
															// Pull-to-refresh goes back to page 1 with the
															// current status and replaces the list.
															currentIndex = 1;
															isMore = false;
															getOrders();
														}

														@Override
														public void onLoadMore() {
															// The index is raised before the request so the
															// callback appends the next page; onFailure undoes
															// this increment.
															currentIndex ++ ;
															isMore = true;
															getOrders();// 获取后续数据
														}
													};
}
