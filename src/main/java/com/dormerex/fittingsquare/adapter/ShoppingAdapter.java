/*
 * Binds shopping cart entries to rows with image, title, optional specifications, quantity and
 * price. Each row offers an edit mode to change the quantity or delete the entry. The edit button
 * finds the row on screen, unlocks the quantity field and wires delete and finish buttons. Delete
 * and finish send cart requests through HttpConnection, with the user id read from the userdata
 * preferences. The MyHandler reply handler then leaves edit mode on that row and calls applyData
 * on the ShoppingBusActivity when the server reports success, so the context passed in must be
 * that activity.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.ShoppingBusActivity;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.ShoppingGoods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAdapter extends BaseAdapter {

    /**
     * Read by position in getView and inside click listeners; the position captured at bind time
     * must still index the same entry when a request is sent.
     */
    private ArrayList<ShoppingGoods> shoppingList;
    private BitmapUtils bitmapUtils = null;
    private LayoutInflater inflater;
    private Context context;
    private ListView listview;


    /**
     * Leaves every field unset; getCount and getView need the three-argument constructor.
     */
    public ShoppingAdapter() {

    }

    public ShoppingAdapter(Context context, ListView listView, ArrayList<ShoppingGoods> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listview = listView;
        this.shoppingList = list;
        bitmapUtils = new BitmapUtils(context);
    }

    public int getCount() {
        return shoppingList.size();
    }

    public Object getItem(int position) {
        return shoppingList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten by each getView call, so it always holds the holder of the row bound last.
     */
    ViewHolder vholder;

    public View getView(final int position, View convertView, ViewGroup parent) {
        vholder = new ViewHolder();
        // A new row is inflated on every call, so listeners and visibility start from the layout's
        // defaults each time.
        convertView = inflater.inflate(R.layout.activity_shopping_bus_item, null);

        CommonUtils.changeFonts((ViewGroup) convertView, context);
        ViewUtils.inject(vholder, convertView);
        convertView.setTag(vholder);
        // The placeholder images and RGB_565 config are reapplied on every bind before the image
        // load starts.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_load);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_load);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.display(vholder.ivIcon, shoppingList.get(position).getImage());
        vholder.titleTv.setText(shoppingList.get(position).getName());
        // The specifications panel is made visible only for a non-empty description; its text is
        // set either way.
        if (!shoppingList.get(position).getPdt_desc().equals("")) {
            vholder.specificationsLl.setVisibility(View.VISIBLE);
        }
        vholder.specificationsTv.setText(shoppingList.get(position).getPdt_desc());
        vholder.numEt.setText(String.valueOf(shoppingList.get(position).getNum()));
        vholder.priceTv.setText("" + shoppingList.get(position).getPrice() + "元");

        vholder.editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Converts the adapter position to an index among the list's on-screen children.
                // Example: position 7 with first visible position 5 gives child 2.
                int firstPosition = listview.getFirstVisiblePosition();
                int childIndex = position - firstPosition;

                final View view = listview.getChildAt(childIndex);
                //给EditText设置属性，使其可获得焦点
                view.findViewById(R.id.et_num).setFocusable(true);
                view.findViewById(R.id.et_num).setFocusableInTouchMode(true);
                //切换到编辑状态
                view.findViewById(R.id.ll_after_edit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
                //删除
                view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtils.showConfirmDialog(context, "确定", "注意", "您确定删除吗？", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<HttpParam> params = new ArrayList<HttpParam>();
                                // The user id comes from the userdata preferences and is 0 when
                                // none is stored.
                                params.add(new HttpParam("uid", context.getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
                                params.add(new HttpParam("cart_id", shoppingList.get(position).getCart_id()));
                                // The handler gets the row view so it can leave edit mode once the
                                // reply arrives.
                                new HttpConnection(new MyHandler((ShoppingBusActivity) context, view, "努力加载中，请稍等片刻...")).send("https://shop.example/app/del_cart", MyRequestParams.getRequestParams(params));
                                // The dialog closes as soon as the request is sent, without
                                // waiting for the reply.
                                dialog.dismiss();
                            }

                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                view.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String num = ((EditText) view.findViewById(R.id.et_num)).getText().toString();
                        System.out.println(num.equals("") ? true : (Integer.parseInt(num) <= 0));
                        // An empty entry is checked first, so the parse that follows never sees an
                        // empty string; zero or negative counts are also rejected with a tip.
                        if (num.equals("") || (Integer.parseInt(num) <= 0)) {
                            DialogUtils.showTipMessage(context, "请输入数量");
                        } else {
                            ArrayList<HttpParam> params = new ArrayList<HttpParam>();
                            params.add(new HttpParam("uid", context.getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
                            params.add(new HttpParam("cart_id", shoppingList.get(position).getCart_id()));
                            params.add(new HttpParam("num", Integer.parseInt(num)));
                            new HttpConnection(new MyHandler((ShoppingBusActivity) context, view, "努力加载中，请稍等片刻...")).send("https://shop.example/app/edit_cart", MyRequestParams.getRequestParams(params));
                        }
                    }
                });
            }
        });
        // The finish button reads the quantity through vholder at click time and locks the field
        // again before validating or sending.
        vholder.finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Integer.parseInt(vholder.numEt.getText().toString()) <= 0) {
                    DialogUtils.showTipMessage(context, "请输入数量");
                    vholder.numEt.setFocusable(false);
                } else {
                    vholder.numEt.setFocusable(false);
                    ArrayList<HttpParam> params = new ArrayList<HttpParam>();
                    params.add(new HttpParam("uid", context.getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
                    params.add(new HttpParam("cart_id", shoppingList.get(position).getCart_id()));
                    params.add(new HttpParam("num", Integer.parseInt(vholder.numEt.getText().toString())));
                    // The row view passed to the handler is found with the same position minus
                    // first visible position offset used by the edit button.
                    new HttpConnection(new MyHandler((ShoppingBusActivity) context, listview.getChildAt(position - listview.getFirstVisiblePosition()), "努力加载中，请稍等片刻...")).send("https://shop.example/app/edit_cart", MyRequestParams.getRequestParams(params));
                }
            }
        });
        return convertView;
    }

    /**
     * Handles a cart request's JSON reply for one row view, with a status and a message field.
     */
    class MyHandler extends AbstractHttpHandler<ShoppingBusActivity> {
        private View view;

        public MyHandler(ShoppingBusActivity activity, View view, String waitingMsg) {
            super(activity, waitingMsg);
            this.view = view;
        }

        @Override
        public void onSucceed(String result) {
            super.onSucceed(result);
            Log.e("编辑购物车", result);
            try {
                JSONObject obj = new JSONObject(result);
                int status = obj.getInt("status");
                String msg = obj.getString("message");
                // The row leaves edit mode before the status is checked, so success and failure
                // both hide the edit panel and show the edit button again.
                view.findViewById(R.id.ll_after_edit).setVisibility(View.GONE);
                view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                // A status of 1 is success and makes the activity run applyData; any other status
                // shows the server's message as a tip.
                if (status == 1) {
                    activity.applyData();
                } else {
                    DialogUtils.showTipMessage(context, msg);

                }
            } catch (JSONException e) {
                // A reply without a valid status or message goes to onError, and the row then
                // stays in edit mode.
                onError(e);
            }

        }
    }

    /**
     * Filled by ViewUtils.inject from the ids in activity_shopping_bus_item; the id lookups in the
     * edit listener use the same ids.
     */
    class ViewHolder {
        @ViewInject(R.id.iv_left_icon)
        private ImageView ivIcon;
        @ViewInject(R.id.tv_title)
        private TextView titleTv;
        @ViewInject(R.id.ll_specifications)
        private LinearLayout specificationsLl;
        @ViewInject(R.id.tv_specifications)
        private TextView specificationsTv;
        @ViewInject(R.id.tv_price)
        private TextView priceTv;
        @ViewInject(R.id.btn_finish)
        private Button finishBtn;
        @ViewInject(R.id.et_num)
        private EditText numEt;
        @ViewInject(R.id.btn_edit)
        private Button editBtn;
        @ViewInject(R.id.btn_delete)
        private Button deleteBtn;
        @ViewInject(R.id.ll_after_edit)
        private LinearLayout afterEditLl;
    }
}
