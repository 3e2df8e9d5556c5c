/*
 * Shows the comments for one goods item and lets the user post a new one. onCreate reads the goods
 * id from the intent, wires the views in init, then calls applyData. MyHandler parses the response
 * into MyComment and hands it to loadData, which refills commentList and the adapter. Publishing
 * goes through publishComment and the same MyHandler class, told apart by its flag, which reloads
 * the list when the server reports success. Tapping a row opens UserCommentReply with that
 * Comment.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.adapter.UserCommentAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.Comment;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.DialogUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_user_comment)
public class UserComment extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Flags given to MyHandler so that onSucceed knows which request a response belongs to.
	 */
	public static final int PUBLISH_COMMENT = 1;
	public static final int COMMENT_LIST = 0;
	@ViewInject(value = R.id.back)
	private ImageView backImageView;
	@ViewInject(value = R.id.title_top_bar)
	private TextView titleTextView;
	@ViewInject(R.id.et_my_comment)
	private EditText myCommentEt;
	@ViewInject(R.id.lv_user_comment)
	private PullToRefreshListView userCommentLv;
	private ListView listview;

	private UserCommentAdapter adapter;
	private Gson gson;
	/**
	 * Goods id from the "goods_id" extra, 0 when the extra is missing; it is sent as-is to both
	 * endpoints.
	 */
	private int goodId;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<Comment> commentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup viewGroup = CommonUtils.getContentView(UserComment.this);
		CommonUtils.changeFonts(viewGroup, UserComment.this);
		goodId = getIntent().getIntExtra("goods_id", 0);
		gson = new Gson();
		init();
		applyData(0);
	}

	public void init() {
		titleTextView.setText("评论");
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The click listener and adapter go on the inner ListView, while the refresh listener goes
		// on the pull-to-refresh wrapper.
		listview = userCommentLv.getRefreshableView();
		userCommentLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then reloads the whole
				// list from lastdownid 0.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				applyData(0);
			}
		});

		// Must be created before the adapter, which is given this same list instance.
		commentList = new ArrayList<Comment>();
		adapter = new UserCommentAdapter(this, commentList);
		listview.setOnItemClickListener(this);
		myCommentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 输入框的发送键发表评论
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action posts the current text, and returning true marks the action as
				// handled.
				publishComment();
				return true;
			}
		});
		listview.setAdapter(adapter);
	}

	/**
	 * Requests the comment list for goodId. Every caller passes 0, and loadData replaces the list
	 * rather than appending to it, so each call is a full reload. uid comes from the "userdata"
	 * preferences and is 0 when none is stored.
	 */
	public void applyData(int lastdownid) {
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		httpParams.add(new HttpParam("goods_id", goodId));
		httpParams.add(new HttpParam("lastdownid", lastdownid));
		SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
		httpParams.add(new HttpParam("uid", preferences.getInt("uid", 0)));
		MyHandler myHandler = new MyHandler(UserComment.this,
				COMMENT_LIST, "努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send(
				"https://api.example/app/shop_comment",
				MyRequestParams.getRequestParams(httpParams));
	}

	/**
	 * Posts the text in myCommentEt as a comment on goodId under the stored uid; the response
	 * reaches MyHandler with PUBLISH_COMMENT.
	 */
	public void publishComment() {
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		httpParams.add(new HttpParam("goods_id", goodId));
		SharedPreferences preferences = getSharedPreferences("userdata", MODE_PRIVATE);
		httpParams.add(new HttpParam("uid", preferences.getInt("uid", 0)));
		httpParams.add(new HttpParam("comment",myCommentEt.getText()));
		MyHandler myHandler = new MyHandler(UserComment.this, PUBLISH_COMMENT,
				"努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send(
				"https://api.example/app/add_shop_comment",
				MyRequestParams.getRequestParams(httpParams));
	}

	class MyHandler extends AbstractHttpHandler<UserComment> {

		private int flag = 0;

		public MyHandler(UserComment activity, int flag, String waitingMessage) {
			super(activity, waitingMessage);
			this.flag = flag;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.e("return_info", jsonStr);
			// An empty body only stops the pull-to-refresh indicator; nothing is parsed.
			if (!StringUtils.isNull(jsonStr)) {
				if(flag==PUBLISH_COMMENT){
					try {
						JSONObject jsonObject=new JSONObject(jsonStr);
						int status=jsonObject.getInt("status");
						String message=jsonObject.getString("message");
						DialogUtils.showTipMessage(UserComment.this, message);
						// On status 1 the list reloads and the input is cleared. Any other status
						// shows the server message and leaves the typed text in place.
						if (status==1) {
							applyData(0);
							myCommentEt.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if(flag==COMMENT_LIST){
				// Gson maps the list response onto MyComment's fields comment and quanxian.
				MyComment comment = gson.fromJson(jsonStr, MyComment.class);
				loadData(comment);
				}
			} else {
				userCommentLv.onRefreshComplete();
			}
		}
	}

	/**
	 * Replaces the contents of commentList and stops the refresh indicator. A quanxian of 0 makes
	 * the input visible; other values leave its visibility as it was, so this method never hides
	 * it.
	 */
	public void loadData(MyComment comment) {
		commentList.clear();
		commentList.addAll(comment.getComment());
		int quanxian=comment.getQuanxian();
		if (0==quanxian) {
			myCommentEt.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		userCommentLv.onRefreshComplete();
	}

	/**
	 * Gson target for the list response: the comment array plus the quanxian value that controls
	 * the input box.
	 */
	class MyComment implements Serializable {
		private List<Comment> comment;
		private int quanxian;

		public MyComment() {

		}

		public MyComment(List<Comment> comment, int quanxian) {
			this.comment = comment;
			this.quanxian = quanxian;
		}

		public List<Comment> getComment() {
			return comment;
		}

		public void setComment(List<Comment> comment) {
			this.comment = comment;
		}

		public int getQuanxian() {
			return quanxian;
		}

		public void setQuanxian(int quanxian) {
			this.quanxian = quanxian;
		}

	}

	/**
	 * position is one ahead of the commentList index, so position 1 maps to commentList.get(0).
	 * The chosen Comment is passed as a Serializable extra under "comment".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(UserComment.this, UserCommentReply.class);
		intent.putExtra("comment", commentList.get(position-1));
		startActivity(intent);
	}

}
