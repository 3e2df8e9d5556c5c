/*
 * Edits one saved address passed in as the "address_model" extra. It prefills the form, validates
 * and posts changes, and offers set-as-default and delete requests for the same addr_id. The
 * region line is shown through a TextView hint. Tapping it opens the region chooser, and
 * onActivityResult stores the returned names and ids, which a save then sends in place of the
 * model's own region ids. All requests share MyHandler, which shows the server message and closes
 * the screen when status is 1; the address list behind it then reloads.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.AddressModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_address_alter)
public class AlterAdressActivity extends Activity {
    @ViewInject(R.id.title_top_bar)
    private TextView titleAddr;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.setting)
    private ImageView setting;
    @ViewInject(R.id.Rl_address)
    private RelativeLayout addressChooseRl;
    @ViewInject(R.id.btn_delete_address)
    private Button deleteAddressBtn;
    @ViewInject(R.id.btn_set_default)
    private Button setDefaultBtn;
    @ViewInject(R.id.tv_address)
    private TextView address;
    @ViewInject(R.id.et_name)
    private EditText nameEt;
    @ViewInject(R.id.et_postalcode)
    private EditText zip;
    @ViewInject(R.id.et_call_number)
    private EditText mobile;
    @ViewInject(R.id.et_email)
    private EditText email;
    @ViewInject(R.id.et_address_detail)
    private EditText detailAddress;

    /**
     * Null until a region is chosen; afterwards holds ids in country, province, city, district
     * order, matching addressName.
     */
    private ArrayList<String> addressName;
    private ArrayList<Integer> addressId;
    private String addrDetail = "";

    /**
     * Parameter names indexed like addressId, so id i is sent under names[i].
     */
    private String[] names = { "country", "province", "city", "district" };

    private AddressModel addressModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        ViewGroup view = CommonUtils.getContentView(this); // 动态改变字体样式
        CommonUtils.changeFonts(view, this);
        // init reads fields from this model straight away, so it has to be set before init runs.
        addressModel = (AddressModel) this.getIntent().getSerializableExtra("address_model");
        init();
    }

    /**
     * @Title: init
     * @Description: 初始化组件
     */
    public void init() {
        titleAddr.setText("地址修改");
        back.setBackgroundResource(R.drawable.brower_back_disabled);
        setting.setBackgroundResource(R.drawable.btn_save);
        nameEt.setText(addressModel.getName());
        mobile.setText(addressModel.getMobile());
        email.setText(addressModel.getEmail());
        zip.setText(addressModel.getZip());
        // The current region goes into the hint rather than the text; the save handler reads the
        // hint back to check that a region is present.
        address.setHint(addressModel.getCountry() + " " + addressModel.getProvince() + " " + addressModel.getCity()
                + " " + addressModel.getDistrict());
        detailAddress.setText(addressModel.getAddr());
    }

    @OnClick({ R.id.back, R.id.setting })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        case R.id.setting:
            String name = nameEt.getText().toString().trim();
            String detailAddr = detailAddress.getText().toString().trim();
            String mobilePhone = mobile.getText().toString().trim();
            // The hint holds either the model's region or the names returned by the chooser.
            addrDetail = address.getHint().toString().trim();
            System.out.println(mobilePhone);
            System.out.println(addrDetail);
            // Validation stops at the first failure with a tip dialog. Region, name, detailed
            // address and mobile are required; then the mobile, email and zip formats are checked
            // in that order.
            if (addrDetail.equals("") || name.equals("") || detailAddr.equals("") || mobilePhone.equals("")) {
                DialogUtils.showTipMessage(this, "请填写必填信息");
                break;
            }
            if (!CommonUtils.isMobileNum(mobilePhone)) {
                DialogUtils.showTipMessage(this, "您的号码有误");
                break;
            }
            if (!CommonUtils.isEmail(email.getText().toString())) {
                DialogUtils.showTipMessage(this, "您的邮箱有误");
                break;
            }
            if (!CommonUtils.isZip(zip.getText().toString())) {
                DialogUtils.showTipMessage(this, "您的邮编有误");
                break;
            }

            ArrayList<HttpParam> params = new ArrayList<HttpParam>();
            params.add(new HttpParam("addr_id", addressModel.getAddr_id()));
            params.add(new HttpParam("uid", getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
            params.add(new HttpParam("name", name));
            // A region from the chooser replaces all four region ids; otherwise the model's
            // existing ids are resent unchanged.
            if (addressId != null && addressId.size() > 0) {
                for (int i = 0; i < addressId.size(); i++) {
                    params.add(new HttpParam(names[i], addressId.get(i)));
                }
            } else {
                params.add(new HttpParam("country", addressModel.getCountry_id()));
                params.add(new HttpParam("province", addressModel.getProvince_id()));
                params.add(new HttpParam("city", addressModel.getCity_id()));
                params.add(new HttpParam("district", addressModel.getDistrict_id()));
            }
            params.add(new HttpParam("addr", detailAddr));
            params.add(new HttpParam("zip", zip.getText().toString().trim()));
            params.add(new HttpParam("mobile", mobilePhone));
            params.add(new HttpParam("email", email.getText().toString().trim()));
            // On success MyHandler shows the server message and finishes the screen only when
            // status is 1.
            new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻...")).send(
                    "https://shop-api.example/app/update_user_addr", MyRequestParams.getRequestParams(params));
            break;
        default:
            break;
        }
    }

    @OnClick({ R.id.Rl_address })
    public void onClickAddressChoose(View view) {
        Intent intent = new Intent(this, AddressChooseActivity.class);
        startActivityForResult(intent, 200);
    }

    @OnClick({ R.id.btn_set_default })
    public void onClickSetDefault(View view) {
        // Sends only the address id and uid; the shared handler closes the screen on status 1.
        ArrayList<HttpParam> params = new ArrayList<HttpParam>();
        params.add(new HttpParam("addr_id", addressModel.getAddr_id()));
        params.add(new HttpParam("uid", getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
        new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻...")).send(
                "https://shop-api.example/app/set_def_addr", MyRequestParams.getRequestParams(params));
    }

    @OnClick({ R.id.btn_delete_address })
    public void onClickDeleteAddress(View view) {
        // The delete request is sent only from the positive button; the other button just
        // dismisses the dialog.
        DialogUtils.showConfirmDialog(this, "确定", "提示", "确定删除吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<HttpParam> params = new ArrayList<HttpParam>();
                params.add(new HttpParam("addr_id", addressModel.getAddr_id()));
                params.add(new HttpParam("uid", getSharedPreferences("userdata", Context.MODE_PRIVATE).getInt("uid", 0)));
                new HttpConnection(new MyHandler(AlterAdressActivity.this, "努力加载中，请稍等片刻...")).send(
                        "https://shop-api.example/app/del_addr", MyRequestParams.getRequestParams(params));
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every return, but the hint and ids change only when the chooser returned
        // RESULT_OK with data, so backing out keeps the earlier region.
        addrDetail = "";
        if (resultCode == Activity.RESULT_OK && null != data) {
            addressName = data.getStringArrayListExtra("addressName");
            for (String name : addressName) {
                System.out.println("address:" + name);
                // Each name is prefixed with a space, so the picks A and B give " A B"; the save
                // handler trims the leading space.
                addrDetail += " " + name;
            }
            address.setHint(addrDetail);
            addressId = data.getIntegerArrayListExtra("addressId");
        }

    }

    class MyHandler extends AbstractHttpHandler<AlterAdressActivity> {

        public MyHandler(AlterAdressActivity activity, String waitingMSG) {
            super(activity, waitingMSG);
        }

        @Override
        public void onSucceed(String returnInfo) {
            super.onSucceed(returnInfo);
            Log.i("return_info", returnInfo);
            // Empty replies, including a JSON empty string, show nothing and keep the screen open.
            if (null == returnInfo || "".equals(returnInfo) || "\"\"".equals(returnInfo)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(returnInfo);
                // The reply must carry status and message; a reply without them raises
                // JSONException, which is caught and only printed.
                int status = json.getInt("status");
                String message = json.getString("message");
                DialogUtils.showTipMessage(activity, message);
                if (status == 1) {
                    activity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
