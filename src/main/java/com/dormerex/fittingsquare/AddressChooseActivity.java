/*
 * Walks the user down a four-level region hierarchy (country, province, city, district) on one
 * list screen. It fetches each level from the server and returns the chosen names and ids as the
 * activity result. methodIndex is the current level and also indexes the request URL array. Each
 * item tap appends the picked name and id to the parallel addressName and addressId lists, so
 * while browsing their size equals methodIndex. applyData sends the request for the current level,
 * and MyHandler parses the reply and refills the list behind the adapter.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.adapter.AddressChooseAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.CountryProvinceCityModel;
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
 * @ClassName: AddressChooseActivity
 * @Description: 地址选择界面
 *
 */
@ContentView(R.layout.activity_address_choose)
public class AddressChooseActivity extends Activity {

    /** 国家. */
    public static final int ADDRESS_COUNTRY = 0;
    /** 省份. */
    public static final int ADDRESS_PROVINCE = 1;
    /** 城市. */
    public static final int ADDRESS_CITY = 2;
    /** 区县. */
    public static final int ADDRESS_DIR = 3;

    @ViewInject(R.id.title_top_bar)
    private TextView titleAddr;
    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.lv_address_choose)
    private ListView listView;
    private AddressChooseAdapter adapter;

    /**
     * Rows currently shown; the adapter holds this same list, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<CountryProvinceCityModel> addressItems;
    /**
     * Picked names and ids at matching indexes: 0 country, 1 province, 2 city, 3 district.
     */
    private ArrayList<String> addressName;
    private ArrayList<Integer> addressId;

    private Gson gson;

    /**
     * Indexed by methodIndex; the city and district levels share one endpoint and are told apart
     * by the grade parameter.
     */
    private String[] methodNames = { "https://shop-api.example/app/edit_country",
            "https://shop-api.example/app/edit_province", "https://shop-api.example/app/edit_city_dir",
            "https://shop-api.example/app/edit_city_dir" };

    private int methodIndex = ADDRESS_COUNTRY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        ViewGroup view = CommonUtils.getContentView(this); // 动态改变字体样式
        CommonUtils.changeFonts(view, this);
        init();
        gson = new Gson();
        applyData();
    }

    /**
     * @Title: init
     * @Description: 初始化组件
     */
    public void init() {
        titleAddr.setText("地区选择");
        back.setBackgroundResource(R.drawable.brower_back_disabled);
        addressName = new ArrayList<String>();
        addressId = new ArrayList<Integer>();
        addressItems = new ArrayList<CountryProvinceCityModel>();
        adapter = new AddressChooseAdapter(this, addressItems);
        listView.setAdapter(adapter);
    }

    @OnClick({ R.id.back })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @OnItemClick({ R.id.lv_address_choose })
    public void onListviewClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Advancing before recording puts the pick from level n at list index n. For example,
        // tapping a province at level 1 makes methodIndex 2 and stores the province at index 1,
        // which applyData then reads as the parent region.
        methodIndex++;
        methodControllerAdd(addressItems.get(position).getLocal_name(), addressItems.get(position).getRegion_id());
        // Only a district pick pushes the index to 4. It is stepped back to 3 so it stays a valid
        // array index, and the four collected names and ids are returned with RESULT_OK.
        if (methodIndex > ADDRESS_DIR) {
            methodIndex--;
            Intent intent = new Intent();
            intent.putExtra("addressName", addressName);
            intent.putExtra("addressId", addressId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            applyData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Below the top level the key steps up one level; at the country level the screen
            // closes without setting a result.
            if (methodIndex > ADDRESS_COUNTRY) {
                // 返回上一级地区
                methodControllerSub();
                return false;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void methodControllerAdd(String name, int id) {
        addressName.add(name);
        addressId.add(id);
    }

    public void methodControllerSub() {
        // After the decrement methodIndex equals the index of the last pick, so removing at it
        // drops that pick. For example, from the city list (index 2, picks 0 and 1) it goes back
        // to index 1, drops the province and reloads provinces.
        methodIndex--;
        addressName.remove(methodIndex);
        addressId.remove(methodIndex);
        this.applyData();
    }

    public void applyData() {
        ArrayList<HttpParam> params = new ArrayList<HttpParam>();
        // Country and province requests carry no parameters; city and district requests send the
        // region id picked one level up and the level number as grade.
        if (methodIndex == ADDRESS_CITY || methodIndex == ADDRESS_DIR) {

            params.add(new HttpParam("region_id", addressId.get(methodIndex - 1)));
            params.add(new HttpParam("grade", methodIndex));

        }
        // The level is fixed in the handler when the request is sent, so the reply is parsed for
        // the level it was asked for.
        new HttpConnection(new MyHandler(this, methodIndex, "努力加载中，请稍等片刻...")).send(methodNames[methodIndex],
                MyRequestParams.getRequestParams(params));
    }

    /**
     * The country reply is a single object, shown as a one-row list.
     */
    public void loadData(CountryProvinceCityModel cpcm) {
        addressItems.clear();
        addressItems.add(cpcm);
        adapter.notifyDataSetChanged();
    }

    public void loadData(ArrayList<CountryProvinceCityModel> list) {
        addressItems.clear();
        addressItems.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class MyHandler extends AbstractHttpHandler<AddressChooseActivity> {
        private int flag;

        public MyHandler(AddressChooseActivity activity, int flag, String waitingMSG) {
            super(activity, waitingMSG);
            this.flag = flag;
        }

        @Override
        public void onSucceed(String returnInfo) {
            super.onSucceed(returnInfo);
            Log.i("return_info", returnInfo);
            // Empty replies, including a JSON empty string, leave the current list unchanged.
            if (null == returnInfo || "".equals(returnInfo) || "\"\"".equals(returnInfo)) {
                return;
            }
            if (flag == ADDRESS_COUNTRY) {
                CountryProvinceCityModel cpcm = gson.fromJson(returnInfo, CountryProvinceCityModel.class);
                loadData(cpcm);
            } else {
                ArrayList<CountryProvinceCityModel> list = (gson.fromJson(returnInfo,
                        new TypeToken<ArrayList<CountryProvinceCityModel>>() {
                        }.getType()));
                loadData(list);
            }
        }
    }

}
