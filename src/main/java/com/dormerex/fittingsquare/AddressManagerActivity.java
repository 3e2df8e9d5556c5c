/*
 * Lists the logged-in user's saved shipping addresses for one of two uses, chosen by the "type"
 * intent extra: picking an address to hand back to the caller, or opening one for editing.
 * applyData posts the stored uid, MyHandler parses the JSON array, and loadData refills the list
 * the adapter already holds. Any return from the add or edit screens reaches onActivityResult,
 * which reloads the list so that additions, edits and deletions appear.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.adapter.AddressManagerAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.AddressModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

/**
 * @ClassName: AddressManagerActivity
 * @Description: 地址管理界面类
 *
 */
@ContentView(R.layout.activity_address_manager)
public class AddressManagerActivity extends Activity {

    /**
     * Returned as the result code instead of RESULT_OK when an address is picked, so the caller
     * has to check for this value.
     */
    public static final int ORDER_CHOSE_ADDRESS = 2014;

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.setting)
    private ImageView setting;
    @ViewInject(R.id.title_top_bar)
    private TextView titleAddr;

    @ViewInject(R.id.lv_address_manager)
    private ListView addressLv;
    private AddressManagerAdapter adapter;

    /**
     * Shared with the adapter; loadData refills it in place so the adapter sees the new rows.
     */
    private ArrayList<AddressModel> addressList;
    private Gson gson;
    /** 是否是选择地址. （！=0：选地址发货权，==0：进入查看地址管理权）*/
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        ViewGroup view = CommonUtils.getContentView(this); // 动态改变字体样式
        CommonUtils.changeFonts(view, this);
        gson = new Gson();
        init();
        // Defaults to 0, the manage mode; it is only read when a row is tapped.
        type = this.getIntent().getIntExtra("type", 0);
        applyData();
    }

    /**
     * @Title: init
     * @Description: 初始化组件
     */
    public void init() {
        titleAddr.setText("收货地址管理");
        back.setBackgroundResource(R.drawable.brower_back_disabled);
        setting.setBackgroundResource(R.drawable.add);
        addressList = new ArrayList<AddressModel>();
        adapter = new AddressManagerAdapter(this, addressList);
        addressLv.setAdapter(adapter);
    }

    @OnClick({ R.id.back, R.id.setting })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.setting:
            // 跳转活动，编程方式
            Intent intent = new Intent(this, NewAddressActivity.class);
            startActivityForResult(intent, 200);
            break;
        case R.id.back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @OnItemClick({ R.id.lv_address_manager })
    public void onAddressItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        // In picking mode the tapped AddressModel is returned as an extra and the screen closes.
        // In manage mode the model is passed to the edit screen, which reads it back as a
        // Serializable.
        if (type != 0) { // 选择地址跳转
            intent = new Intent();
            intent.putExtra("address", addressList.get(position));
            setResult(ORDER_CHOSE_ADDRESS, intent);
            finish();
        } else { // 管理地址跳转
            intent = new Intent(this, AlterAdressActivity.class);
            intent.putExtra("address_model", addressList.get(position));
            startActivityForResult(intent, 200);
        }
    }

    public void applyData() {
        ArrayList<HttpParam> params = new ArrayList<HttpParam>();
        // A missing uid falls back to 0, which is still sent.
        params.add(new HttpParam("uid", getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
        new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻...")).send("https://shop-api.example/app/user_addr",
                MyRequestParams.getRequestParams(params));
    }

    public void loadData(ArrayList<AddressModel> list) {
        addressList.clear();
        addressList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class MyHandler extends AbstractHttpHandler<AddressManagerActivity> {
        public MyHandler(AddressManagerActivity activity, String waitingMSG) {
            super(activity, waitingMSG);
        }

        @Override
        public void onSucceed(String returnInfo) {
            super.onSucceed(returnInfo);
            Log.e("配送方式", returnInfo);
            // Empty or JSON-empty-string replies keep the previous list.
            if (null == returnInfo || "".equals(returnInfo) || "\"\"".equals(returnInfo)) {
                return;
            }
            ArrayList<AddressModel> list = gson.fromJson(returnInfo, new TypeToken<ArrayList<AddressModel>>() {
            }.getType());
            loadData(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every return, whatever the request or result code, including a cancelled
        // add or edit.
        applyData();
    }

}
