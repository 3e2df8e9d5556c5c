/*
 * Renders saved shipping addresses as list rows: the name, a region line joining country,
 * province, city and district with spaces, and the detail address. getView inflates a fresh row on
 * every call and ignores convertView. The default-address marker's visibility therefore always
 * starts from the layout's own setting.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.AddressModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class AddressManagerAdapter extends BaseAdapter {

    private ArrayList<AddressModel> addressList;
    private LayoutInflater inflater;
    private Context context;
    private BitmapUtils bitmapUtils = null;

    public AddressManagerAdapter() {
    }

    public AddressManagerAdapter(Context applicationContext, ArrayList<AddressModel> addressList) {
        inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
        this.addressList = addressList;
        bitmapUtils = new BitmapUtils(applicationContext);
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vholder = new ViewHolder();

        // A new row is inflated on each call, so convertView is discarded and the holder and tag
        // are rebuilt every time.
        convertView = inflater.inflate(R.layout.activity_address_manager_item, null);
        CommonUtils.changeFonts((ViewGroup)convertView, context);
        ViewUtils.inject(vholder, convertView);
        convertView.setTag(vholder);

        vholder.nameTv.setText(addressList.get(position).getName());
        // Parts are joined with single spaces. Java string concatenation prints a null part as the
        // text null.
        vholder.addressTv.setText(
                addressList.get(position).getCountry() + " " + addressList.get(position).getProvince() + " " + addressList.get(position).getCity() + " " + addressList.get(position).getDistrict());
        vholder.addressDetailTv.setText(addressList.get(position).getAddr());

        // The marker is made visible only when def_addr equals 0. No branch hides it, so rows
        // without the marker keep whatever visibility the freshly inflated layout gives them.
        if (addressList.get(position).getDef_addr() == 0) {
            // Writes the position to standard output for each row that shows the marker.
            System.out.println("-------------------"+position);
            vholder.morenTv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.tv_name)
        private TextView nameTv;

        @ViewInject(R.id.tv_address)
        private TextView addressTv;

        @ViewInject(R.id.tv_address_detail)
        private TextView addressDetailTv;

        @ViewInject(R.id.tv_moren)
        private TextView morenTv;
    }
}
