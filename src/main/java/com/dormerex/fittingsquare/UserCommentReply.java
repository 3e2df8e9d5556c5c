/*
 * Shows one comment passed in by UserComment, followed by the replies to it. onCreate takes the
 * Comment from the "comment" extra and init fills the header text and sets up an empty reply list.
 * applyData then asks the server for replies by comment id. MyHandler parses the response into
 * MyComment, and loadData swaps the replies into commList.
 */
package com.dormerex.fittingsquare;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.fittingsquare.adapter.UserCommentAdapter;
import com.dormerex.fittingsquare.http.AbstractHttpHandler;
import com.dormerex.fittingsquare.http.HttpConnection;
import com.dormerex.fittingsquare.http.HttpParam;
import com.dormerex.fittingsquare.http.MyRequestParams;
import com.dormerex.fittingsquare.model.Comment;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.StringUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_user_comment_reply)
public class UserCommentReply extends Activity {

	@ViewInject(R.id.lv_user_comment_reply)
	private PullToRefreshListView pullListView;
	private ListView listView;
	@ViewInject(R.id.tv_comment_content)
	private TextView contentTv;
	@ViewInject(R.id.tv_comment_date)
	private TextView dateTv;
	@ViewInject(R.id.title_top_bar)
	private TextView topTextView;

	private UserCommentAdapter adapter;
	private Gson gson;

	private ArrayList<Comment> commList;
	private Comment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ViewGroup viewGroup = CommonUtils.getContentView(this);
		CommonUtils.changeFonts(viewGroup, UserCommentReply.this);
		gson = new Gson();
		// The extra must be present, because both init and applyData dereference comment.
		comment = (Comment) getIntent().getSerializableExtra("comment");
		init();
		applyData();
	}

	public void init() {
		topTextView.setText("商品评论");
		contentTv.setText(comment.getComment());
		dateTv.setText(comment.getTime());
		// No refresh listener is set, so the reply list loads once, in onCreate.
		listView = pullListView.getRefreshableView();
		commList = new ArrayList<Comment>();
		adapter = new UserCommentAdapter(this, commList);
		listView.setAdapter(adapter);

	}

	/**
	 * 请求评论回复
	 */
	public void applyData() {
		// Only the comment id is sent, with no uid or paging value.
		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		httpParams.add(new HttpParam("comment_id", comment.getComment_id()));
		MyHandler myHandler = new MyHandler(UserCommentReply.this,
				"努力加载中，请稍等片刻...");
		HttpConnection httpConnection = new HttpConnection(myHandler);
		httpConnection.send(
				"https://api.example/app/shop_comment_reply",
				MyRequestParams.getRequestParams(httpParams));
	}

	/**
	 * There is a single request type, so unlike the handler in UserComment this one carries no
	 * flag.
	 */
	class MyHandler extends AbstractHttpHandler<UserCommentReply> {

		public MyHandler(UserCommentReply activity, String waitingMessage) {
			super(activity, waitingMessage);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Log.i("return_info", jsonStr);
			// An empty body leaves the list unchanged.
			if (!StringUtils.isNull(jsonStr)) {
				MyComment comment = gson.fromJson(jsonStr, MyComment.class);
				loadData(comment);
			}
		}
	}

	/**
	 * Clears and then refills commList in place, so the adapter, built on that same list, sees the
	 * new rows on notifyDataSetChanged.
	 */
	public void loadData(MyComment comment) {
		commList.clear();
		commList.addAll(comment.getComment());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Gson target holding only the reply array, under the key comment.
	 */
	class MyComment implements Serializable {
		private List<Comment> comment;

		public MyComment() {

		}

		public MyComment(List<Comment> comment) {
			this.comment = comment;
		}

		public List<Comment> getComment() {
			return comment;
		}

		public void setComment(List<Comment> comment) {
			this.comment = comment;
		}

	}
}
