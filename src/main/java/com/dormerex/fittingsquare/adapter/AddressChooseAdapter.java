/*
 * Feeds a list view with address regions, one row per CountryProvinceCityModel showing its local
 * name. Rows are recycled through a ViewHolder kept in the view tag. Each row's background depends
 * on whether it is first, last or in between, so the rows read as one grouped block.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.CountryProvinceCityModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class AddressChooseAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list by reference, so later changes to it appear once
     * the list view is told the data changed.
     */
    private ArrayList<CountryProvinceCityModel> addressList;
    private LayoutInflater inflater;
    private Context context;

    public AddressChooseAdapter(){
    }

    public AddressChooseAdapter(Context applicationContext, ArrayList<CountryProvinceCityModel> addressList){
        inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
        this.addressList = addressList;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vholder;

        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_address_choose_item, null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);

        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        // Fonts are applied again on every bind, recycled rows included.
        CommonUtils.changeFonts((ViewGroup)convertView, context);

        // Example with four items: position 0 gets the top background, 3 the bottom one, and 1 and
        // 2 the gray middle one. A single-item list gets the top background because position 0 is
        // checked first.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.bg_login01);
        } else if (addressList.size() - 1 == position) {
            convertView.setBackgroundResource(R.drawable.bg_login02);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_center_gray);
        }

        vholder.nameTv.setText(addressList.get(position).getLocal_name());

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.tv_name)
        private TextView nameTv;
    }
}
