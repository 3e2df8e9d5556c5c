/*
 * Binds one order per row in an order list, and the r_id category fixed at construction decides
 * which of the three action buttons each row shows and what they do. Each row nests a
 * WaitHistoryItemAdapter that lists the order's goods inside a ScrollListView. A button click
 * either starts another activity (the return page or the logistics page), asks the hosting
 * WaitingHistoryActivity to pay, or, after a confirm dialog, posts uid and order_id to the server.
 * That request uses a MyHandlerS, which reads the reply's status and refreshes the activity. The
 * Context passed in must be a WaitingHistoryActivity, because several paths cast it to that type.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.ReturnProActivity;
import com.dormerex.fittingsquare.WaitingHistoryActivity;
import com.dormerex.fittingsquare.WebSitActivity;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.OrderModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.view.ScrollListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitHistoryAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<OrderModel> orderList;
	private BitmapUtils bitmapUtils = null;
	//判断我的订单的不同分类（待付款/待收货/历史订单）
	private int r_id;
	
	
	
	/**
	 * Replaced on every getView call, so it only ever holds the adapter of the row bound most
	 * recently.
	 */
	private WaitHistoryItemAdapter itemAdapter;
	
	public WaitHistoryAdapter() {
		super();
	}
	/**
	 * orderList is kept by reference, so changes the caller makes to it show up after
	 * notifyDataSetChanged; r_id is read on every bind and click.
	 */
	public WaitHistoryAdapter(Context context,ArrayList<OrderModel> orderList,int r_id) {
		super();
		//通过传入的content来得到 LayoutInflater
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.orderList = orderList;
		this.r_id = r_id;
		bitmapUtils = new BitmapUtils(context);
		httpUtils = new HttpUtils();
	}
	@Override
	public int getCount() {
		return orderList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so ids cannot tell rows apart; callers must use the position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vholder = null;
		// Only a newly inflated row gets a holder injected and stored as its tag; a recycled row
		// reuses the holder from its tag.
		if (convertView==null){
			vholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_waiting_history_item, null);
			//实现ioc注解功能
			ViewUtils.inject(vholder, convertView);
			convertView.setTag(vholder);
		}else{
			vholder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, including recycled rows, so the fonts are applied again each time.
		CommonUtils.changeFonts((ViewGroup) convertView, context);
		//根据不同的类型，对应的按钮设置不同
		switch (r_id) {
			// For category 1 only the logistics button is hidden; the cancel and pay buttons keep
			// their layout visibility and text.
			case 1:
					vholder.wuliuBtn.setVisibility(View.GONE);
					break;
			case 2:
					vholder.cancelOrderBtn.setVisibility(View.VISIBLE);
					vholder.payOrderBtn.setVisibility(View.GONE);
					vholder.wuliuBtn.setVisibility(View.GONE);
					vholder.cancelOrderBtn.setText("取消订单");
					break;
			case 3:
					vholder.cancelOrderBtn.setVisibility(View.GONE);
					vholder.wuliuBtn.setVisibility(View.VISIBLE);
					vholder.payOrderBtn.setVisibility(View.VISIBLE);
					vholder.payOrderBtn.setText("确认收货");
					break;
			case 4:// 历史订单
					vholder.cancelOrderBtn.setVisibility(View.GONE);
					vholder.payOrderBtn.setVisibility(View.GONE);
					vholder.wuliuBtn.setVisibility(View.GONE);
					// Only category 4 fills the status label, wrapping the order's status in
					// parentheses, e.g. status X shows as (X).
					vholder.statusTv.setText("("+orderList.get(position).getStatus()+")");
					break;
			default:
					break;
		}
		// Appending "" turns the order id into text whatever its type.
		vholder.orderCodeTv.setText(orderList.get(position).getOrder_id()+"");
		//开辟一个ListView放置商品信息
		itemAdapter = new WaitHistoryItemAdapter(context, vholder.goodSListView, orderList.get(position).getOrder_item());
		// A new item adapter is built on every bind, so a recycled row never shows the goods of
		// its previous order.
		vholder.goodSListView.setAdapter(itemAdapter);
		// The listener is empty, so a tap on a goods row does nothing.
		vholder.goodSListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		/**
		 * 有三个不同的按钮控制按钮 btn_cancel_order btn_wuliu_info btn_pay
		 * */
		//取消订单/退货
		vholder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The return wording is the default; only category 2 switches to the cancel-order
				// wording.
				String dialogMsg = "您确认退货吗？";
				if (r_id == 2) {
					dialogMsg = "您确认取消订单吗？";
				}
				// When getShenqing() returns 1, only a tip is shown and no page, dialog or request
				// follows.
				if (orderList.get(position).getShenqing() == 1) {
					DialogUtils.showTipMessage(context, "已提交申请");
				} else {
					// In category 1 this button opens ReturnProActivity directly, without a
					// confirm dialog.
					if (r_id == 1) {
						// 跳转到退货页面
						Intent  returnintent = new Intent(context, ReturnProActivity.class);
						// uid comes from the "userdata" preferences and falls back to 0 when it is
						// absent.
						returnintent.putExtra("uid",context.getSharedPreferences("userdata",Context.MODE_PRIVATE).getInt("uid", 0));
						returnintent.putExtra("orderid", orderList.get(position).getOrder_id());
						context.startActivity(returnintent);
					} else {
						// Outside category 1 a confirm dialog is shown, but its positive button
						// sends a request only for category 2; in other categories it does nothing
						// and the dialog stays open.
						DialogUtils.showConfirmDialog(context, "确定", "注意", dialogMsg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (r_id == 2) {
											// 取消订单
											ArrayList<HttpParam> params = new ArrayList<HttpParam>();
											// Integer.valueOf boxes the stored uid so it can be
											// passed as a HttpParam value.
											params.add(new HttpParam("uid", Integer.valueOf(context.getSharedPreferences("userdata",Context.MODE_PRIVATE).getInt("uid", 0))));
											params.add(new HttpParam("order_id", orderList.get(position).getOrder_id()));
											// MyHandlerS gets the context cast to
											// WaitingHistoryActivity; any other Context type
											// throws ClassCastException here.
											HttpConnection httpCon = new HttpConnection(new MyHandlerS((WaitingHistoryActivity) context,"努力加载中，请稍等片刻..."));
											httpCon.send("https://shop.example/app/appcancel_order", MyRequestParams.getRequestParams(params));
											dialog.dismiss();
										}
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
				}
			}
		});
		//物流信息
		vholder.wuliuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String logiNo = orderList.get(position).getLogi_no();
				// A null or empty logistics number means nothing has shipped yet, so a tip is
				// shown and no page is opened.
				if (logiNo == null || logiNo.equals("")) {
					DialogUtils.showTipMessage(context, "暂未发货，没有物流信息。请稍后查询。");
					return;
				}
				// WebSitActivity receives the order type under "type" and the logistics number
				// under "postid".
				Intent intent = new Intent(context, WebSitActivity.class);
				intent.putExtra("type", orderList.get(position).getType());
				intent.putExtra("postid", logiNo);
				context.startActivity(intent);
			}
		});
		//支付/确认收货
		vholder.payOrderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Category 1 pays through the activity, passing the order id, the joined goods
				// names, the joined descriptions and the final amount; category 3 confirms
				// receipt; other categories ignore the click.
				if (r_id == 1) {
					//支付订单
					((WaitingHistoryActivity) context).balanceOrder(
							orderList.get(position).getOrder_id(),
							getProductName(orderList.get(position)),
							getProductDes(orderList.get(position)),
							orderList.get(position).getFinal_amount());
				}else if (r_id == 3) {
					//确认收货
					DialogUtils.showConfirmDialog(context, "确定", "提示", "确认已收货？", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirm-receipt request sends the same uid and order_id
							// parameters as the cancel request, only to a different endpoint.
							ArrayList<HttpParam> params = new ArrayList<HttpParam>();
							params.add(new HttpParam("uid", Integer.valueOf(context.getSharedPreferences("userdata",	Context.MODE_PRIVATE).getInt("uid", 0))));
							params.add(new HttpParam("order_id", orderList.get(position).getOrder_id()));
							HttpConnection httpCon = new HttpConnection(new MyHandlerS(
									(WaitingHistoryActivity) context,"努力加载中，请稍等片刻..."));
							httpCon.send("https://shop.example/app/set_ship_status", MyRequestParams.getRequestParams(params));
							dialog.dismiss();
						}
					}, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		return convertView;
	}
	
	/**
	 * ViewHolder类
	 * 
	 * */
	 class ViewHolder {
		public ViewHolder() {
		}
		//商品具体信息
		@ViewInject(R.id.slv_good_List)
		private ScrollListView goodSListView;
		@ViewInject(R.id.tv_order_code)
		private TextView orderCodeTv;
		
		@ViewInject(R.id.btn_cancel_order)
		private Button cancelOrderBtn;
		@ViewInject(R.id.btn_pay)
		private Button payOrderBtn;
		@ViewInject(R.id.btn_wuliu_info)
		private Button wuliuBtn;

		@ViewInject(R.id.status)
		private TextView statusTv;
	}
	
	
	//获得商品标题，商品属性
	public String getProductName(OrderModel orderModel){
		// Joins the goods names with commas and no trailing comma, e.g. names A and B give "A,B";
		// an order with no items gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < orderModel.getOrder_item().size(); i++) {
			if (i != orderModel.getOrder_item().size()-1) {
				sb.append(orderModel.getOrder_item().get(i).getGoods_name()).append(",");
			}else{
				sb.append(orderModel.getOrder_item().get(i).getGoods_name());
			}
		}
		return sb.toString();
	}
	/**
	 * Same joining as getProductName, applied to each item's getPdt_desc(), e.g. "red" and "L"
	 * give "red,L".
	 */
	public String getProductDes(OrderModel orderModel){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < orderModel.getOrder_item().size(); i++) {
			if (i != orderModel.getOrder_item().size()-1) {
				sb.append(orderModel.getOrder_item().get(i).getPdt_desc()).append(",");
			}else{
				sb.append(orderModel.getOrder_item().get(i).getPdt_desc());
			}
		}
		return sb.toString();
	}
	private HttpUtils httpUtils;
	/**
	 * handler回调
	 * 
	 * */
	class MyHandlerS extends AbstractHttpHandler<WaitingHistoryActivity>{
		/**
		 * waitingMsg is handed to the superclass together with the activity that onSucceed
		 * refreshes.
		 */
		public MyHandlerS(WaitingHistoryActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}
		@Override
		public void onSucceed(String jsonStr) {
			// The superclass handling runs first, before the reply is parsed here.
			super.onSucceed(jsonStr);
			Log.e("退货", jsonStr);
			try {
				JSONObject jb = new JSONObject(jsonStr);
				// getInt throws JSONException when "status" is missing or not a number, and that
				// is only printed below.
				int status = jb.getInt("status");
				// Status 1 reloads the activity's data before showing the success tip, so the list
				// reflects the new order state.
				if (status == 1) {
					//刷新界面
					activity.applyData();
					DialogUtils.showTipMessage(context, "申请成功，请等待审核");
					return;
				} else if (status == 2) {
					DialogUtils.showTipMessage(context, "提交失败，请重新提交");
					return;
				}else if (status == 3) {
					// For status 3 the wording depends on r_id: category 2 gets the cancel message
					// and every other category gets the return message.
					if (r_id == 2) {
						DialogUtils.showTipMessage(context, "你已提交取消订单申请，请等待审核");
					}else {
						DialogUtils.showTipMessage(context, "你已提交退货申请，请等待审核");
					}
					return;
				}
			} catch (JSONException e) {
				// Parse failures are only printed, so the user sees no message; statuses other
				// than 1, 2 and 3 likewise show nothing.
				e.printStackTrace();
			}
		}
	}
}
