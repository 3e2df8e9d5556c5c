/*
 * Shows the user's saved favorites in a grid, each card with an image, a name, a price and a
 * delete icon. Tapping the icon opens a confirm dialog. Confirming posts the stored uid and the
 * item's fav_id through HttpConnection. MyHandler parses the JSON reply, asks the hosting
 * MyCollectActivity to reload on status 1, and shows the server's message whenever parsing
 * succeeds. setViewVisible shows or hides the delete icons on the cards currently attached to the
 * grid.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.MyCollectActivity;
import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.CollectModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends BaseAdapter {

    private ArrayList<CollectModel> collectList;
    private LayoutInflater inflater;
    private Context context;
    private BitmapUtils bitmapUtils = null;
    /**
     * The grid this adapter is bound to. setViewVisible reads its child views directly instead of
     * going through getView.
     */
    private GridView gridView;

    public MyCollectAdapter() {
    }

    /**
     * The context must be a MyCollectActivity, because the delete path casts it to one. Any other
     * context throws ClassCastException when the user confirms.
     */
    public MyCollectAdapter(Context applicationContext, GridView gridView, ArrayList<CollectModel> collectList) {
        inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
        this.gridView = gridView;
        this.collectList = collectList;
        bitmapUtils = new BitmapUtils(applicationContext);
    }

    @Override
    public int getCount() {
        return collectList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vholder;

        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_collect_item, null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        CommonUtils.changeFonts((ViewGroup) convertView, context);

        // The same loader defaults are set on every bind, before display, so this load uses them.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_load);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_load);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.display(vholder.goodsImageIv, collectList.get(position).getImage());

        vholder.titleTv.setText(collectList.get(position).getName());
        vholder.priceTv.setText(collectList.get(position).getPrice() + "元");
        // A new listener is attached on every bind and replaces the one from the row's previous
        // position. The final position captured here is the item this card shows now.
        vholder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(context, "确定", "注意", "确定删除吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ArrayList<HttpParam> params = new ArrayList<HttpParam>();
                        // uid is read from the userdata preferences, and 0 is sent when none is
                        // stored.
                        SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
                        params.add(new HttpParam("uid", sp.getInt("uid", 0)));
                        // fav_id is read when the user confirms, using the position captured at
                        // bind time.
                        params.add(new HttpParam("fav_id", collectList.get(position).getFav_id()));
                        HttpConnection conn = new HttpConnection(
                                new MyHandler((MyCollectActivity) context, "努力加载中，请稍等片刻..."));
                        // The reply is handled in MyHandler, not here. The dialog is dismissed
                        // right after sending, without waiting for the reply.
                        conn.send("https://shop-api.example/app/edit_favorite", MyRequestParams.getRequestParams(params));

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

        return convertView;
    }

    public void setViewVisible(boolean isVisible){
        for (int i=0; i<collectList.size(); i++) {
            // getChildAt indexes the grid's attached child views, which begin at the first visible
            // card, and returns null beyond the last attached one.
            View view = gridView.getChildAt(i);
            // only on-screen items have a child view
            if (view == null) {
                continue;
            }
            ImageView iv = (ImageView)view.findViewById(R.id.iv_delete);
            // getView never sets this icon's visibility, so cards bound later keep the layout's
            // default rather than the value set here.
            iv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    class ViewHolder {

        @ViewInject(R.id.iv_goods_image)
        private ImageView goodsImageIv;

        @ViewInject(R.id.tv_goods_title)
        private TextView titleTv;

        @ViewInject(R.id.tv_goods_price)
        private TextView priceTv;

        @ViewInject(R.id.iv_delete)
        private ImageView deleteIv;
    }

    /**
     * Handles the delete reply for the hosting MyCollectActivity, which the AbstractHttpHandler
     * base holds and exposes here as activity.
     */
    class MyHandler extends AbstractHttpHandler<MyCollectActivity> {

        public MyHandler(MyCollectActivity context, String waitingMsg) {
            super(context,  waitingMsg);
        }

        @Override
        public void onSucceed(String result) {
            // The base class handling runs first, before the reply is parsed.
            super.onSucceed(result);
            Log.i("return_info", result);
            try {
                JSONObject obj = new JSONObject(result);
                // getInt and getString throw JSONException when a key is missing. The stack trace
                // is then printed, and neither the reload nor the message happens.
                int status = obj.getInt("status");
                String message = obj.getString("message");
                // Only status 1 triggers activity.applyData(). Any other status just shows the
                // server's message.
                if (status == 1) {
                    activity.applyData();
                }
                DialogUtils.showTipMessage(activity, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
