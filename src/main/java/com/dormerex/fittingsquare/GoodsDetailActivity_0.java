/*
 * Shows one product's detail page. It reads the goods id, name and price from the launching intent
 * and the user id from the "userdata" preferences, then sends five requests whose replies fill the
 * image pager, the name and price, the spec selector and two HTML web views. The detail, spec
 * list, spec-click and add-to-cart replies all arrive in MyHandler, which branches on the action
 * flag it was built with. The description, parameter and comment requests go through HttpUtil
 * callbacks instead. The fields good, price, store, product_id and num are shared state: the
 * replies and the quantity buttons write them, and addCart reads them all, so a spec must be
 * chosen in every row before the cart request can carry a product id.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dormerex.fittingsquare.adapter.UserCommentAdapter;
import com.dormerex.fittingsquare.adapter.ViewPagerAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.HttpUtil;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.listener.HttpInterface;
import com.dormerex.fittingsquare.model.Comment;
import com.dormerex.fittingsquare.model.CommentModel;
import com.dormerex.fittingsquare.model.DetailGoods;
import com.dormerex.fittingsquare.model.KeySection;
import com.dormerex.fittingsquare.model.Product;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DateUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.MyBitmapLoadCallBack;
import com.dormerex.fittingsquare.view.FlowRadioGroup;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_goods_detail_0)
 public class GoodsDetailActivity_0 extends Activity {
	
	/**
	 * Action flags passed to MyHandler so one handler class can tell which request a reply belongs
	 * to; each value must stay distinct.
	 */
	public static final int GOODS_DETAIL_ACTION = 0;
	
	public static final int COLLECT_ADD_ACTION = 1;
	
	public static final int PRODUCT_ACTION = 2;
	
	public static final int PRODUCT_CLICK_ACTION = 3;
	
	private EditText editText;
	private View footView;
	
	private Button button;
	
	private  UserCommentAdapter adapter;
	
	 TextView priceDialogTv;
	 TextView choseTv;
	 TextView storeTv;

	 CommentModel commentModel;
	 Dialog dialog;

	private static final String TAG = "GoodsDetailActivity_0";
	
	private  String[] mImageViews ;
	
	private  List<View> views = new ArrayList<View>();
	
	private BitmapUtils bitmapUtils =null; 
	
	private DetailGoods good;
	
	private int goods_id = 0;
	
	private String name;
	
	private double price;
	
	private int favorite;
	
	private int cart;
	
	private int spec;
	
	private int uid = 0;
	
	private int permissions = 0;
	
	ArrayList<Comment> list = new ArrayList<Comment>();
	
	/**
	 * Maps each spec row index to the value chosen in it. loadProduct seeds every row with null,
	 * so a null value means that row has no choice yet, which both addCart and the spec click
	 * listener test with containsValue(null).
	 */
	private HashMap<Integer, KeySection> choseProducts = new HashMap<Integer,KeySection>();
	
	 @ViewInject(R.id.tv1price) private TextView priceTextView;
	 @ViewInject(R.id.tv) private TextView imgsTextView;
	 @ViewInject(R.id.namecr) private TextView nameTextView;
	 private ViewPager viewPagerImage;
	 @ViewInject(R.id.title_top_bar) private TextView titleTextView;
	 @ViewInject(R.id.ll_cdontainer) private LinearLayout productLl;
	 @ViewInject(R.id.edit_num) private EditText numEditText;
	 @ViewInject(R.id.scroll) private ScrollView scrollView;
	 @ViewInject(R.id.webview) private WebView descripWebView;
	 @ViewInject(R.id.webview1) private WebView paramWebView;
	 
	 /**
	  * Stock of the current selection, set from the detail reply for goods whose spec is 1 or from
	  * the spec-click reply. The add button caps num at this, so while it is 0 the quantity cannot
	  * rise above 1.
	  */
	 private int store = 0;
	 /**
	  * Stays zero until a spec-click reply supplies an id; addCart refuses goods with spec 0 while
	  * it is still zero.
	  */
	 private int product_id = 0;
	 private int num = 1;
	 /**
	  * Space-separated text of the chosen spec values, rebuilt on each spec-click request.
	  */
	 private String chooseValue = "";
	 
	 private String url = "https://shop.example/";
	 
	 /**
	  * Scales a loaded image up by a whole-number factor toward the configured maximum width.
	  */
	 BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// 按最大宽度的整数倍缩放
			int size = config.getBitmapMaxSize().getWidth() / bitmap.getWidth();
			Bitmap bmp = null;
			// This is integer division: a max width of 720 and a 300-pixel bitmap give size 2 and
			// a 600-pixel result, while a bitmap wider than the max gives 0, so the original is
			// shown unscaled.
			if (size != 0) {
				Matrix matrix = new Matrix();
				matrix.postScale(size, size);
				bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
			}
			System.out.println(bmp == null);
			container.setImageBitmap(bmp != null ? bmp : bitmap);
		}
	 };

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, which sets the content view from @ContentView, because
		// Android only accepts window features before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the @ViewInject fields and binds onClick to the listed ids, so none of those
		// fields can be used before this line.
		ViewUtils.inject(this);
		ViewGroup viewGroup = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(viewGroup, this);
		init();
	}

	@SuppressWarnings("deprecation")

	private void init() {
		titleTextView.setText("商品详情");
		// A missing extra leaves goods_id at 0, and that 0 is still sent with every request below.
		goods_id = getIntent().getIntExtra("goods_id", 0);
		SharedPreferences sp = getSharedPreferences("userdata", MODE_PRIVATE);
		// A uid of 0 means no user is logged in. addCart rereads the preference rather than using
		// this field.
		uid = sp.getInt("uid", 0);
		name = getIntent().getStringExtra("name");
		price = getIntent().getDoubleExtra("price", 0);
        ViewGroup viewGroup = CommonUtils.getContentView(this);
        CommonUtils.changeFonts(viewGroup, this);
		viewPagerImage = (ViewPager)findViewById(R.id.viewpagercommodity);
		// The screen width is used for both sides, which makes the image pager a square as wide as
		// the display.
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getWidth());
		viewPagerImage.setLayoutParams(layoutParams);
		// Web view settings are applied before any request is sent, so the HTML replies render
		// with them.
		initWebView();

		// Created before the detail request is sent because initViewPager uses it when that reply
		// arrives.
		bitmapUtils = new BitmapUtils(this);// 网络图片加载
		
		
		// These requests start back to back without waiting on each other, so their replies may
		// arrive in any order.
		getShopDetail();
		applyForProduct();
		getShopDescrip();
		getShopComment();
		
		getShopParam();
	}
	
	@SuppressWarnings("deprecation")
	private Bitmap bitmapZoom(String path){
		Bitmap bmp = BitmapFactory.decodeFile(path);
		Bitmap bitmap = null;
		double k = 30;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = baos.toByteArray();
		double length = buffer.length/1024;
		

		
		if (length > k) {
			// Dividing each side by the square root of the ratio divides the pixel area by the
			// ratio; for example, a ratio of 4 halves both width and height.
			double ratio = length/k;
			bitmap = zoomImage(bmp, bmp.getWidth()/(Math.sqrt(ratio)),
					bmp.getHeight()/(Math.sqrt(ratio)));
		}
		return bitmap;
		
	}
	
	/**
	 * Builds a new bitmap stretched to the requested width and height by scaling each axis on its
	 * own, so the aspect ratio changes unless both targets keep it. For example, 400x300 to
	 * 200x150 uses scales of 0.5 and 0.5.
	 */
	private Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHigth) {
		Bitmap bmp;// 创建指定宽高的bitmap，压缩后的图片显示大小
		
		float width = bitmap.getWidth();
		float hight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHigth = ((float) newHigth) / hight;
		matrix.postScale(scaleWidth, scaleHigth);
		bmp = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)hight,
				matrix, true);
		return bmp;
	}

	protected void addComment(String content) {
		// HttpUtil keeps the request parameters on the class itself, so every request clears them
		// first and sets its own just before connecting. Setting up another request between these
		// lines would mix the two sets of parameters.
		HttpUtil.clear();
		HttpUtil.setHttpRequestParam("uid", "" + uid);
		HttpUtil.setHttpRequestParam("goods_id", "" + goods_id);
		HttpUtil.setHttpRequestParam("comment", content);
    	HttpUtil.httpConnect(this, url + "app/add_shop_comment", false,
				new HttpInterface() {

					@Override
					public void postResult(String result, int resultCodes) {
						Log.e(TAG, "添加" + result);
						editText.setText("");
						JSONObject object;
						try {
							object = new JSONObject(result);
							// Every reply shows the server's message field as a toast; a body that
							// is not JSON is only printed.
							Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
				
					}

				});
	}

	
	/**
	 * 请求下拉框中的规格值
	 */
	private void applyForProduct() {
		// The reply arrives in MyHandler under PRODUCT_ACTION and builds the spec rows through
		// loadProduct.
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("goods_id", goods_id));
		new HttpConnection(new MyHandler(this,PRODUCT_ACTION,"努力加载中，请稍等片刻...")).send(url + "app/shop_spec", MyRequestParams.getRequestParams(params));
	}

	/**
	 * 请求页面部分数据
	 */
	private void getShopDetail() {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("goods_id", goods_id));
		params.add(new HttpParam("uid", uid));
		// Handled under GOODS_DETAIL_ACTION, which parses the reply into good and fills the page
		// through loadData.
		new HttpConnection(new MyHandler(this,GOODS_DETAIL_ACTION,"努力加载中，请稍等片刻...")).send(url + "app/shop_detail", MyRequestParams.getRequestParams(params));
	
	}

	/**
	 * 获取商品介绍
	 */
	private void getShopDescrip() {
		HttpUtil.clear();
    	HttpUtil.setHttpRequestParam("goods_id", "" + goods_id);
		HttpUtil.httpConnect(this, url + "app/shop_descrip", false,
				new HttpInterface() {

					@Override
					public void postResult(String result, int resultCodes) {
						Log.e("shop descrip", result);
						// Only code 200 loads the description. Code 101 shows a tip with an empty
						// message, and other codes are only logged.
						switch (resultCodes) {
						case 101:
							DialogUtils.showTipMessage(GoodsDetailActivity_0.this, "");
							break;
						case 200:
							postShopDescrip(result);
							break;
						default:
							break;
						}
					}

				});
		
	}

	protected void postShopDescrip(String result) {
		JSONObject object;
		try {
			object = new JSONObject(result);
			String body = object.optString("descrip");
			// optString yields an empty string when the key is absent, so the view then shows an
			// empty page instead of throwing.
			descripWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	 /**
	  * 获取商品评论
	  */
	private void getShopComment (){
		HttpUtil.clear();
		HttpUtil.setHttpRequestParam("uid", "" + uid);
		HttpUtil.setHttpRequestParam("goods_id", "" + goods_id);
		HttpUtil.setHttpRequestParam("lastdownid", "" + 0);
		HttpUtil.httpConnect(this, url + "app/shop_comment", false,
				new HttpInterface() {

					@Override
					public void postResult(String result, int resultCodes) {
						Log.e("shop comment", result);
						// Only code 101 is acted on, with an empty tip. The comment list is not
						// shown on this page; the img_1111 button opens UserComment for it.
						switch (resultCodes) {
						case 101:
							DialogUtils.showTipMessage(GoodsDetailActivity_0.this, "");
							break;
						default:
							break;
						}
					}

				});
		
	}

		
	private void initWebView() {
		// Both views get JavaScript and a reduced text size before the server HTML is loaded:
		// SMALLER for the description and SMALLEST for the parameters.
		descripWebView.getSettings().setJavaScriptEnabled(true);
		descripWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		
		paramWebView.getSettings().setJavaScriptEnabled(true);
		paramWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		
		
	}

	@OnClick({R.id.back, R.id.setting, R.id.btn_add_cart, R.id.tv_share,R.id.img_reduce,R.id.img_add,R.id.img_1111})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.setting:
			startActivity(new Intent(GoodsDetailActivity_0.this,PersonActivity.class));
			break;
		case R.id.tv_share:
			shareMethod();
			break;
		case R.id.img_1111:
			startActivity(new Intent(this, UserComment.class).putExtra("goods_id", goods_id));
			break;
		case R.id.img_reduce:
			// The quantity never drops below 1.
			if (num > 1) {
				num --;
			}
			Log.e(TAG, num +"");
			// num is the source of truth: the text field is rewritten from it, and typed edits are
			// never read back.
			numEditText.setText(num +"");
			break;
		case R.id.img_add:
			// The quantity can only rise while it is below store. With store at 0, as before any
			// spec is chosen on goods with specs, every press shows the low-stock toast.
			if (num < store) {
				num ++;
			} else {
				Toast.makeText(getApplicationContext(), "库存不足", Toast.LENGTH_SHORT).show();
			} 
			Log.e(TAG, num +"");
			numEditText.setText(num +"");
			break;
		case R.id.btn_add_cart:
			addCart();
			break;

		default:
			break;
		}
	}
	
	private void shareMethod() {
			if (good == null) return;// 商品详情还没到
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			// title标题
			oks.setTitle(good.getName());
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://shop.example");
			// text是分享文本
			oks.setText(good.getName()+","+price);
			// Only the first image is shared, and only when the detail reply contained at least
			// one.
			if (!good.getImages().isEmpty()) oks.setImageUrl(good.getImages().get(0));
			oks.setUrl("http://shop.example");
			// site是分享此内容的网站名称
			oks.setSite(good.getName());
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://shop.example");

			// 启动分享GUI
			oks.show(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the page restarts the quantity at 1, which also undoes the 0 left by a
		// successful add to cart.
		num = 1;
		numEditText.setText(num +"");
	}
	
	/**
	 * 添加购物车操作
	 */
	private void addCart() {
		SharedPreferences sp = getSharedPreferences("userdata", MODE_PRIVATE);
		// The stored uid is checked at click time, so a login completed after the page opened is
		// seen here.
		if (sp.getInt("uid", 0) == 0) {
			Intent loginIntent = new Intent(this,LoginActivity.class);
			startActivity(loginIntent);
		} else {
			ArrayList<HttpParam> params = new ArrayList<HttpParam>();
			//观察点击集合中是否存在空值，如果存在就提示
				if(choseProducts.containsValue(null))
				{
					DialogUtils.showTipMessage(this, "请求选择规格");
					return;
				}
				
			if (good == null) return;// 商品详情还没到
			Log.e(TAG, "good.getSpec()" + good.getSpec() +"\n" + product_id);
			// Goods with spec 0 need a product_id from a spec-click reply, and goods with spec 1
			// need a nonzero num. For example, spec 0 with product_id 0 shows the choose-spec tip
			// and sends nothing.
			if (!(good.getSpec() == 0 && product_id == 0)) {
				if (!(good.getSpec() == 1 && num == 0)) {
					
			params.add(new HttpParam("goods_id", goods_id));
			params.add(new HttpParam("uid", sp.getInt("uid", 0)));
			params.add(new HttpParam("product_id", product_id));
			params.add(new HttpParam("num", num));
			
			// The promotion flag and price are sent only when the goods are marked cuxiao 1 and
			// the current time lies strictly between the parsed start and end times; otherwise
			// both are sent as 0.
			if(DateUtils.stringToTime(good.getCx_start_time()) < System.currentTimeMillis() && DateUtils.stringToTime(good.getCx_end_time()) > System.currentTimeMillis() && (good.getCuxiao()==1)){
				params.add(new HttpParam("cuxiao",1));
				params.add(new HttpParam("cx_price",good.getCx_price()));
			}else{
				params.add(new HttpParam("cuxiao",0));
				params.add(new HttpParam("cx_price",0));
			}
			for (HttpParam param : params) {
				Log.e("", param.getParamName());
				Log.e("", param.getParamValue().toString());
			}
			new HttpConnection(new MyHandler(this,COLLECT_ADD_ACTION,"努力加载中，请稍等片刻...")).send(url + "app/add_cart", MyRequestParams.getRequestParams(params));
				} else {
					DialogUtils.showTipMessage(this, "请选择规格，输入数量");
				}
			} else {
				DialogUtils.showTipMessage(this, "请选择规格");
			}
		}
	}
	
	public void changePointView(int cur) {
	}
	
	/**
	 * One handler class serves four requests. The flag passed to the constructor picks which
	 * branch of onSucceed parses the reply, and every branch ignores an empty reply.
	 */
	class MyHandler extends AbstractHttpHandler<GoodsDetailActivity_0>
	{
		private int flag = 0;
		
		public MyHandler(GoodsDetailActivity_0 activity,int flag ,String waitingMsg)
		{
			super(activity, waitingMsg);
			this.flag = flag;
		}


		@Override
		//有返回值,将result转换为实体bean，分发到不同的页面加载数据
		public void onSucceed(String result) {
			super.onSucceed(result);
			Log.e("return_info", result);
			if(this.flag == GoodsDetailActivity_0.GOODS_DETAIL_ACTION && !"".equals(result))
			{
				// Assigns the outer good field; loadData then assigns it again and copies price,
				// spec and stock out of it.
				good = DetailGoods.json(result);
				Log.e("good", good.toString());
				loadData(good);
			}
			else if(GoodsDetailActivity_0.COLLECT_ADD_ACTION == flag && !"".equals(result))
			{
				JSONObject object;
				try {
					object = new JSONObject(result);
					int status = object.getInt("status");
					String message = object.getString("message");
					DialogUtils.showTipMessage(GoodsDetailActivity_0.this, message);
					// Status 1 opens the cart at index 1 and clears num, product_id and store, so
					// another add needs a new spec choice; onResume later sets num back to 1.
					if (1 == status) {
						Intent intent = new Intent(GoodsDetailActivity_0.this,ShoppingBusActivity.class);
						intent.putExtra("index", 1);
						startActivity(intent);
						
						num = 0;
						product_id = 0;
						store = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(PRODUCT_ACTION == flag && !"".equals(result)){
			
			Log.e("商品规格:", result);
			ArrayList<Product> products = Product.json(result);
			loadProduct(products);
			}
			else if(PRODUCT_CLICK_ACTION == flag && !"".equals(result)){
			
				try {
					JSONObject object = new JSONObject(result);
					// For goods with spec 0, the selection's own price replaces the detail price;
					// otherwise the detail price stays. store and product_id always come from this
					// reply.
					if (good.getSpec() == 0) {
						price = object.getDouble("price");
					}
					store = object.getInt("store");
					priceTextView.setText("￥"+price+"元");
					product_id = object.getInt("product_id");
					// A new selection restarts the quantity at 1.
					num = 1;
					numEditText.setText(num+"");
					Log.e("库存", store+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//动态添加商品多种规格属性
	public void loadProduct(ArrayList<Product> products){
		// Removes earlier rows before building one row per spec.
		productLl.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < products.size(); i ++) {
			final Product product = products.get(i);
			
			//设置每个产品规格属性的布局
			Log.e("inf", inflater.toString());
			final View view = inflater.inflate(R.layout.activity_good_detail_product_item, null);
			view.setBackgroundResource(R.color.white);

			TextView attrTitle = (TextView)view.findViewById(R.id.tv_product_title);
			attrTitle.setText(product.getSpec_name()+":");
			final FlowRadioGroup radioGroup = (FlowRadioGroup)view.findViewById(R.id.frg_products);
			// The group's id is its row index i, which the click listener uses as the
			// choseProducts key.
			radioGroup.setId(i);
			// Seeding null marks the row as unchosen, so addCart and the click listener wait until
			// every row has a pick.
			choseProducts.put(i, null);
			
			//动态添加商品规格属性值
			final List<KeySection> propertyList = product.getKeysection();
			for (int j = 0; j < propertyList.size(); j++) {
				final int current = j;
				final TextView button = new  TextView(this);
				button.setMaxWidth(BitmapCommonUtils.getScreenSize(this).getWidth()-100);
				button.setMaxLines(3);
				button.setGravity(Gravity.CENTER);
				button.setEllipsize(TextUtils.TruncateAt.END);
				RadioGroup.LayoutParams radioParams = new  RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				radioParams.setMargins(5, 2, 5, 0);
				button.setLayoutParams(radioParams);
				// The button id equals its child index j, since buttons are added in order; the
				// restyling loop in the listener relies on this to find the other buttons.
				button.setId(j);
				button.setText(propertyList.get(j).getSpec_value());
				button.setBackgroundResource(R.drawable.k);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Records this row's pick, replacing any earlier pick in the same row.
						choseProducts.put(radioGroup.getId(), propertyList.get(current));
						//当规格选择框填满是拼接规格字符串，发送请求
							if (!choseProducts.containsValue(null)) {
								applyForUpdateProduct();
							}
					
						
						v.setBackgroundResource(R.drawable.k_hover);
						radioGroup.setTextColor(v);
					
						//设置其他按钮背景
						for (int jj = 0; jj < radioGroup.getChildCount(); jj++) {
							// Every button in the row except the clicked one goes back to the
							// normal background.
							if(jj!=v.getId())
								radioGroup.getChildAt(jj).setBackgroundResource(R.drawable.k);
						}
					}
				});
				radioGroup.addView(button);
			}
			
			productLl.addView(view);
			// A 3-pixel-high spacer separates consecutive spec rows.
			View space = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
			space.setLayoutParams(lp);
			productLl.addView(space);
		}
	}
	
	/**
	 * 更新商品规格请求
	 */
	public void applyForUpdateProduct () {
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("goods_id", goods_id));
		String specValue = "";
		chooseValue = "";
		// Builds the key list with a leading comma that substring(1) removes: keys 3 and 7 give
		// ",3,7" and then "3,7". This needs at least one row and no null values, which the click
		// listener guarantees before calling.
		for (KeySection section : choseProducts.values()) {
			Log.e("specValue", specValue);
			specValue = specValue + "," + section.getSpec_key();
			// chooseValue keeps its leading space, so the picks Red and L give " Red L".
			chooseValue = chooseValue + " " + section.getSpec_value();
		}
		Log.e("specValue", specValue);
		params.add(new HttpParam("spec_value", specValue.substring(1)));
		// The reply goes to MyHandler under PRODUCT_CLICK_ACTION, which sets price, store and
		// product_id.
		new HttpConnection(new MyHandler(this,PRODUCT_CLICK_ACTION,"努力加载中，请稍等片刻...")).send(url + "app/spec_click", MyRequestParams.getRequestParams(params));
		
	}

	private void getShopParam() {
		HttpUtil.clear();
    	HttpUtil.setHttpRequestParam("goods_id", "" + goods_id);
		HttpUtil.httpConnect(this, url + "app/shop_canshu", false,
				new HttpInterface() {

					@Override
					public void postResult(String result, int resultCodes) {
						Log.e("shop param", result);
						// Codes are handled the same way as for the description: 200 loads the
						// HTML, and 101 shows an empty tip.
						switch (resultCodes) {
						case 101:
							DialogUtils.showTipMessage(GoodsDetailActivity_0.this, "");
							break;
						case 200:
							postCanshu(result);
							break;
						default:
							break;
						}
					}

				});
		
	}
	
	protected void postCanshu(String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// optString gives an empty string when canshu is missing, which leaves the view blank.
			String canshu = jsonObject.optString("canshu");
			paramWebView.loadDataWithBaseURL(null, canshu, "text/html", "utf-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 商品数据设置
	 * @param good 商品
	 */
	public void loadData (DetailGoods good) {
		this.good=good;
		Log.e("hhhhhhhh", "");
		price = good.getPrice();
		favorite = good.getFavorite();
		cart = good.getCart();
		// addCart reads good.getSpec() directly rather than this copy.
		spec = good.getSpec();
		if (spec == 1) store = good.getStore();// 无规格商品的库存
		Log.e("hhhhhhhh", "");
		// Copies the image URLs into an array whose length drives the page counter. An empty list
		// gives the counter 1/0, and no image pages are built.
		mImageViews = new String[good.getImages().size()];
		for (int i = 0; i < good.getImages().size(); i ++) {
			mImageViews[i] = good.getImages().get(i);
		}
		Log.e("hhhhhhhh", "");
		initText();
		
	}
	
	/**
	 * 页面顶部文本填充
	 */
	private void initText() {
		nameTextView.setText(good.getName());
		priceTextView.setText("￥"+price+"元");
		imgsTextView.setText("1/" + mImageViews.length);
	    initViewPager();

	}
	
	
	private void initViewPager() {
		// Rebuilds the page list only when there are URLs; each image view opens the full-screen
		// dialog for its own URL.
		if (mImageViews != null && mImageViews.length != 0) {
			views.clear();
			for (int i = 0; i < mImageViews.length; i++) {
				 ImageView imageView = new ImageView(this);  
				 bitmapUtils.display(imageView, this.mImageViews[i], new MyBitmapLoadCallBack(imageView));
				 imageView.setOnClickListener(new ImageViewClick(this.mImageViews[i]));
				 views.add(imageView);
			}
			
		}
		 viewPagerImage.setAdapter(new ViewPagerAdapter(views)); 
		 viewPagerImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based, so page 0 shows 1/n; the total is read from good, which
				// matches the length of mImageViews.
				imgsTextView.setText((position+1) +"/"+good.getImages().size());
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		} );
	}
	
	
	
	private void picDialog(String imageurl) {
		// Opens a cancelable dialog sized to the whole display and loads the tapped image into it.
		final Dialog picDialog = new Dialog(this,R.style.MyPicDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pic, null);
		 Window window = picDialog.getWindow();
	        WindowManager.LayoutParams wl = window.getAttributes();
	        window.setAttributes(wl);
	        Display dis = this.getWindowManager().getDefaultDisplay();
	        // The display's full height and width go into the window attributes, which are applied
	        // again before the content view is set.
	        wl.height = dis.getHeight();
	        wl.width = dis.getWidth();
	        picDialog.getWindow().setAttributes(wl);
	        new RelativeLayout.LayoutParams(dis.getWidth(), dis.getHeight());
	        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
	        view.setLayoutParams(wl);
	        picDialog.setContentView(view);
	        picDialog.setCancelable(true);
	        
			picDialog.setCanceledOnTouchOutside(true);
			 bitmapUtils.display(imageView, imageurl, new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {

				}

				@Override
				public void onLoadCompleted(ImageView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					Bitmap bmp = null;// 创建指定宽高的bitmap，压缩后的图片显示大小
					// Float division scales the image to exactly the maximum width and can shrink
					// as well as enlarge it: 720 over 360 gives 2.0, and 720 over 1440 gives 0.5.
					float size = ((float)config.getBitmapMaxSize().getWidth()) / bitmap.getWidth();
					Log.e("", "size : " + size);
					if (size != 0) {
					
					Matrix matrix = new Matrix();
					matrix.postScale(size, size);
					bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
							matrix, true);
					}
					
					imageView.setAdjustViewBounds(true);
					
					imageView.setImageBitmap(bmp != null ? bmp : bitmap);
				}
			});
			  picDialog.show();
			
	}
	
	 class ImageViewClick implements View.OnClickListener {
		 
		 /**
		  * Each listener keeps the URL of the image view it is attached to, so a tap opens that
		  * view's own image.
		  */
		 String imageurl ;
		 
		 public ImageViewClick(String imageUrl) {
			imageurl = imageUrl;
		}

		@Override
		public void onClick(View v) {
			
			picDialog(imageurl);
		}
		 
	 }
	
	

}
