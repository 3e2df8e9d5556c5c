/*
 * Builds the goods filter screen for one category and returns the user's choices to the screen
 * that opened it. onCreate reads cat_id from the launching intent and posts it to the filter
 * endpoint. MyHandler parses the JSON reply into FilterModel and fills three sections with
 * tappable text buttons: attribute groups, price ranges and brands. Each tap records a choice in
 * shared activity state: price_id, brand_id, or choseProperty keyed by attribute group index. The
 * setting button packs those choices into a result intent and finishes. In each group, a click
 * resets every other child's background, so only one button shows the hover look.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.AllPriceModel;
import com.dormerex.fittingsquare.model.AttributeModel;
import com.dormerex.fittingsquare.model.BlandModel;
import com.dormerex.fittingsquare.model.PropertyModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.dormerex.fittingsquare.view.FlowRadioGroup;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_good_filter)
public class GoodsFilterActivity extends Activity {
	@ViewInject(R.id.title_top_bar)
	private TextView titleAddr;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.setting)
	private ImageView setting;
	@ViewInject(R.id.ll_brand)
	private LinearLayout brandLl;
	@ViewInject(R.id.ll_attribute)
	private LinearLayout attributeLl;
	@ViewInject(R.id.ll_all_price)
	private LinearLayout allPriceLl;
	private Gson gson;
	private LayoutInflater inflater;
	/**
	 * Maps an attribute group's index (0 to n-1, as assigned in loadDataForShuXing) to the value
	 * chosen in that group. The value is null until a button in that group is tapped, and null
	 * entries are skipped when the result is built.
	 */
	private HashMap<Integer, PropertyModel> choseProperty;
	
	/**
	 * -1 means nothing chosen; onClick turns -1 into a null extra for both price_id and brand_id.
	 */
	private int price_id=-1;
	private int brand_id=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, because inject sets the content view and the platform
		// rejects window features requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sets the layout, fills the @ViewInject fields and binds onClick. init and the load
		// methods use these fields, so this must come first.
		ViewUtils.inject(this);
		// 改变所有字体
		ViewGroup root = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(root, this);

		inflater = LayoutInflater.from(this);
		gson = new Gson();
		init();
		// Read before applyData, which sends it. If the extra is absent, the category is 0.
		cat_id = getIntent().getIntExtra("cat_id", 0);
		
		// Must exist before the server reply reaches loadDataForShuXing, which writes one null
		// entry per attribute group.
		choseProperty=new HashMap<Integer, PropertyModel>();
		applyData();
	}

	public void init() {
		titleAddr.setText("筛选");
		back.setBackgroundResource(R.drawable.brower_back_disabled);
		setting.setBackgroundResource(R.drawable.brower_back_disabled);
	}

	/**
	 * Category id sent with the filter request and echoed back in the result intent.
	 */
	private int cat_id;
	@OnClick({R.id.back,R.id.setting})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.setting:
			Intent intent=new Intent();
			intent.putExtra("cat_id", cat_id);
			// The conditional has type Integer, so the extra goes in as a Serializable and can be
			// null. For example, brand_id -1 gives a null extra, and 5 gives Integer 5.
			intent.putExtra("brand_id",brand_id!=-1?brand_id:null);
			intent.putExtra("price_id",price_id!=-1?price_id:null);
			// Each chosen value is prefixed with a comma, then the first comma is cut off. For
			// example, ids 12 and 7 give ",12,7", which becomes "12,7". With no choice the prop
			// extra is null. The order follows HashMap iteration over group indexes.
			String value_id="";
			for(PropertyModel p:choseProperty.values()){
				if(p!=null){
					value_id +=","+p.getProp_value_id();
				}
			}
			intent.putExtra("prop",!value_id.equals("")?value_id.substring(1):null);
			
			setResult(Activity.RESULT_OK,intent);
			finish();
		default:
			break;
		}
	}

	/**
	 * Sends cat_id as the only parameter. The reply arrives in MyHandler.onSucceed, which builds
	 * all three sections.
	 */
	public void applyData() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("cat_id", cat_id));
		HttpConnection connection = new HttpConnection(new MyHandler(this, "努力加载中，请稍等片刻..."));
		connection.send("https://server.example/app/filter", MyRequestParams.getRequestParams(params));
	}

	/**
	 * Builds one titled row per attribute and one button per property value, and registers each
	 * group in choseProperty with no choice.
	 */
	public void loadDataForShuXing(List<AttributeModel> data) {
		for (int i=0;i<data.size();i++) {
			final AttributeModel attr=data.get(i);
			View view = inflater.inflate(R.layout.activity_good_detail_product_item, null);
			// 设置标题
			TextView attrTitle = (TextView) view.findViewById(R.id.tv_product_title);
			attrTitle.setText(attr.getProp_name());
			
			//设置筛选项
			final FlowRadioGroup radioGroup=(FlowRadioGroup) view.findViewById(R.id.frg_products);
			// The group's view id is set to its index i, so the click listener can use
			// radioGroup.getId() as the choseProperty key.
			radioGroup.setId(i);
			
			choseProperty.put(i, null);
			final List<PropertyModel> props = attr.getProps();
			for (int j = 0; j < props.size(); j++) {
				// This final copy of j is what the anonymous listener captures, since it can only
				// use final locals.
				final int flag=j;
				// 设置属性值
				TextView button = new TextView(this);
				// Width is capped at the screen width minus 100 pixels. Together with three lines
				// and an end ellipsis, long values wrap and are cut rather than overflow.
				button.setMaxWidth(BitmapCommonUtils.getScreenSize(this).getWidth() - 100);
				button.setMaxLines(3);
				button.setGravity(Gravity.CENTER);
				button.setEllipsize(TextUtils.TruncateAt.END);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 2, 5, 0);
				button.setLayoutParams(params);
				// The id equals the child's position in radioGroup, because buttons are added in
				// order j. The click loop relies on this when it compares the child index with
				// v.getId() to skip the tapped button.
				button.setId(j);
				button.setText(props.get(j).getProp_value());
				
				button.setBackgroundResource(R.drawable.icon_select01);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Overwrites any earlier choice in this group, so each group holds at most
						// one value.
						choseProperty.put(radioGroup.getId(), props.get(flag));
						v.setBackgroundResource(R.drawable.icon_select01_hover);
						for (int j = 0; j < radioGroup.getChildCount(); j++) {
							if (j != v.getId()) {
								radioGroup.getChildAt(j).setBackgroundResource(R.drawable.icon_select01);
							}
						}
					}
				});
				radioGroup.addView(button);
			}
			attributeLl.addView(view);
			// A full-width separator 3 pixels high, added after every attribute row, including the
			// last.
			View lineView = new View(this);
			lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
			attributeLl.addView(lineView);
		}
	}

	/**
	 * Puts all price ranges into one group. Button id i is the index into data, so a click looks
	 * up data.get(v.getId()) to get the price_id it stores.
	 */
	public void loadDataForAllPrice(final List<AllPriceModel> data) {
		final FlowRadioGroup radioGroup=new FlowRadioGroup(this);
		for (int i=0;i<data.size();i++) {
			TextView button = new TextView(this);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 2, 5, 0);
			button.setLayoutParams(params);
			button.setId(i);
			button.setText(data.get(i).getPrice());
			button.setBackgroundResource(R.drawable.icon_select01);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					price_id=data.get(v.getId()).getPrice_id();
					v.setBackgroundResource(R.drawable.icon_select01_hover);
					for (int j = 0; j < radioGroup.getChildCount(); j++) {
						if (j != v.getId()) {
							radioGroup.getChildAt(j).setBackgroundResource(R.drawable.icon_select01);
						}
					}
				}
			});
			radioGroup.addView(button);
		}
		allPriceLl.addView(radioGroup);
	}

	/**
	 * Same scheme as the price section: button id is the index into data. A tap stores that
	 * brand's brand_id, replacing any earlier brand choice.
	 */
	public void loadDataForBrand(final List<BlandModel> data) {
		final FlowRadioGroup radioGroup=new FlowRadioGroup(this);
		for (int i=0;i<data.size();i++) {
			TextView button = new TextView(this);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 2, 5, 0);
			button.setLayoutParams(params);
			button.setId(i);
			button.setText(data.get(i).getBrand_name());
			button.setBackgroundResource(R.drawable.icon_select01);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					brand_id=data.get(v.getId()).getBrand_id();
					v.setBackgroundResource(R.drawable.icon_select01_hover);
					for (int j = 0; j < radioGroup.getChildCount(); j++) {
						if (j != v.getId()) {
							radioGroup.getChildAt(j).setBackgroundResource(R.drawable.icon_select01);
						}
					}
				}
			});
			radioGroup.addView(button);
		}
		brandLl.addView(radioGroup);
	}

	/**
	 * Target type for Gson. Gson matches fields by name, so shuxing, brand and all_price must
	 * match the keys in the filter reply.
	 */
	class FilterModel implements Serializable {
		private List<AttributeModel> shuxing;
		private List<BlandModel> brand;
		private List<AllPriceModel> all_price;

		public FilterModel() {
		}

		public FilterModel(List<AttributeModel> shuxing, List<BlandModel> brand, List<AllPriceModel> all_price) {
			this.shuxing = shuxing;
			this.brand = brand;
			this.all_price = all_price;
		}

		public List<AttributeModel> getShuxing() {
			return shuxing;
		}

		public void setShuxing(List<AttributeModel> shuxing) {
			this.shuxing = shuxing;
		}

		public List<BlandModel> getBrand() {
			return brand;
		}

		public void setBrand(List<BlandModel> brand) {
			this.brand = brand;
		}

		public List<AllPriceModel> getAll_price() {
			return all_price;
		}

		public void setAll_price(List<AllPriceModel> all_price) {
			this.all_price = all_price;
		}

	}

	/**
	 * Receives the filter request's result. Its constructor passes the activity and the waiting
	 * message on to AbstractHttpHandler.
	 */
	class MyHandler extends AbstractHttpHandler<GoodsFilterActivity> {

		public MyHandler(GoodsFilterActivity activity, String waitingMsg) {
			super(activity, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);

			if (!StringUtils.isNull(jsonStr)) {
				// An empty or null reply is skipped by the check above, so no section is built in
				// that case.
				FilterModel data = gson.fromJson(jsonStr, FilterModel.class);
				// Debug output: the number of values in the first attribute, printed only when at
				// least one attribute exists.
				if (data.getShuxing().size() > 0) System.out.println(data.getShuxing().get(0).getProps().size());

				// Each load method fills its own container, so the order of these three calls does
				// not change the result.
				loadDataForShuXing(data.getShuxing());
				
				loadDataForAllPrice(data.getAll_price());
				
				loadDataForBrand(data.getBrand());
			}
		}
	}
}
