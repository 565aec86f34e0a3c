/*
 * Shows one dive log fetched from the server and lets the user collect, praise, share, comment on,
 * reply to and edit it. Each server request is sent through NetProxyManager with mHandler, whose
 * handleMessage routes every reply by message code to a parse method that updates the flags,
 * counters and views. Posting a comment or returning from an edit calls initData again, so the
 * whole log and its comment thread are fetched again rather than patched locally. Collection and
 * praise replies only flip the matching flag, adjust the praise counter and redraw the button.
 * initView must run before any reply is parsed, since the parsers write to the views and lists it
 * sets up.
 */
package com.caltarel.diving.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingCommentAdapter;
import com.caltarel.diving.adapter.LogDetailAdapter;
import com.caltarel.diving.bean.DivingCommentBean;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.customer.DivingListView;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.personinfo.ImagePagerActivity;
import com.caltarel.diving.utils.CustomUtils;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潜水日志详情
 */
@SuppressLint("NewApi")
public class DivingLogElectronicDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Id of the log shown. It is sent with every detail, collection, praise and comment request
	 * and passed on to the add and share screens.
	 */
	private String mId;
	private static final String TAG = DivingLogElectronicDetailActivity.class.getSimpleName();
	private TextView mCollectionTv;
	private String mAccountId;
	private TextView dive_time, dive_place, dive_type, dive_weather,
			dive_temperature, dive_water_temperture, dive_seeing, dive_wind,
			dive_intime, dive_outtime, dive_deep, dive_gas, dive_gas_begin,
			dive_gas_end;
	private LogDetailAdapter logAdapter;
	private DivingCommentAdapter commentAdapter;
	
	private TextView log_comment;
	private TextView frient_comment_tv;
	private GridView logGidView;
	private ArrayList<String> imageUrls;

	private WaitDialog mWaitDialog;
	private CustomPopupWindow mMorePopWin;
	/**
	 * Raw JSON of the last successful detail response, handed unchanged to the edit screen; null
	 * until one has been parsed.
	 */
	private String resultStr;
	private DivingListView list_comments;
	/**
	 * Flattened comment thread the adapter displays: each top-level comment followed by its
	 * replies, depth first. It is cleared and rebuilt on every detail load.
	 */
	private ArrayList<DivingCommentBean> mCommentList = new ArrayList<DivingCommentBean>();
	private TextView mPraiseTv;
	private TextView mReadTv;
	/**
	 * Praise count as last reported by the server, then moved by one on each successful add or
	 * cancel, so the label changes without a reload.
	 */
	private int mPraiseNum = 0;
	private int mReadNum = 0;
	/**
	 * Current collect and praise state; onClick reads these to choose between the add and the
	 * cancel request.
	 */
	private boolean mIsCollect;
	private boolean mIsPraise;
	/**
	 * Request code for DivingInputTextActivity, used both for new comments and for replies.
	 */
	private final int REQ_INPUT_TEXT = 100;
	private ScrollView scrollview;
	/**
	 * Set true once in initView, so only the first successful detail load scrolls to the top; it
	 * is then cleared, and later reloads keep the scroll position.
	 */
	private boolean mIsSmooth = false;
	/**
	 * Dive address from the last detail load, used as the share text; stays null if no response
	 * had diveAddress.
	 */
	private String address;

	/**
	 * Handles the reply to a posted comment. "Error 1" and "Error 2" are treated as network
	 * failures. On success the comment is not inserted locally: initData reloads the detail and
	 * rebuilds the whole comment list.
	 */
	private void parseCommentInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			Log.i(TAG, "parseCommentInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					initData();
				}

			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}

		}
	}
	/**
	 * Fills the screen from a detail response. Each field is written only when its key is present,
	 * so a missing key leaves the previous text in place. Unit suffixes come from string
	 * resources: temperatures get the celsius string, visibility the metre string, gas pressures
	 * the bar string. Any JSON error, including a missing commentList, is caught and logged, and
	 * the views already updated keep their new values.
	 */
	private void parseDivingLogInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					// Stored before the fields are read, so the edit screen still gets this
					// response if a later step throws.
					resultStr = result;
					JSONObject obj = json.getJSONObject("obj");
					if(obj.has("diveDate")){
						String divedate = obj.getString("diveDate");
						dive_time.setText(divedate);
					}
					
					if(obj.has("diveAddress")){
						address = obj.getString("diveAddress");
						dive_place.setText(address);
					}
					
					if(obj.has("diveType")){
						String divetype = obj.getString("diveType");
						dive_type.setText(CustomUtils.getDiveType(divetype, this));
					}
					
					if(obj.has("weather")){
						String weather = obj.getString("weather");
						dive_weather.setText(CustomUtils.getDiveWeather(weather, this));
					}
					if(obj.has("weatherTemperature")){
						String temperatur = obj.getString("weatherTemperature");
						dive_temperature.setText(temperatur+getResources().getString(R.string.celsius));
					}
					if(obj.has("waterTemperature")){
						String water_temperture = obj.getString("waterTemperature");
						dive_water_temperture.setText(water_temperture+getResources().getString(R.string.celsius));
					}
					if(obj.has("seeing")){
						String seeing = obj.getString("seeing");
						dive_seeing.setText(seeing+getResources().getString(R.string.metre));
					}
					
					if(obj.has("windPower")){
						String windpower = obj.getString("windPower");
						dive_wind.setText(CustomUtils.getDiveWind(windpower, this));
					}
					
					if(obj.has("inTime")){
						String intime = obj.getString("inTime");
						dive_intime.setText(DateUtil.stringToStr2(intime));
					}
					
					if(obj.has("outTime")){
						String outtime = obj.getString("outTime");
						dive_outtime.setText(DateUtil.stringToStr2(outtime));
					}
					
					if(obj.has("diveHeight")){
						String deep = obj.getString("diveHeight");
						dive_deep.setText(deep);
					}
					
					if(obj.has("highGas")){
						String highgas = obj.getString("highGas");
						dive_gas.setText(highgas);
					}
					
					if(obj.has("gasStart")){
						String gasstart = obj.getString("gasStart");
						dive_gas_begin.setText(gasstart+getResources().getString(R.string.bar));
					}
					
					if(obj.has("gasEnd")){
						String gasend = obj.getString("gasEnd");
						dive_gas_end.setText(gasend+getResources().getString(R.string.bar));
					}
					
					if(obj.has("sumary")){
						String sumary = obj.getString("sumary");
						log_comment.setText(sumary);
					}
					
					// 图片路径以"||"分隔
					if(obj.has("fileSrc")){
						// Cleared first so a reload replaces the previous images instead of
						// appending to them.
						imageUrls.clear();
						String fileStr = obj.getString("fileSrc");
						// "a||b" splits into two entries, each prefixed with the image host. A
						// value without the separator becomes one entry unless it is blank, and a
						// blank fileSrc yields no images, which hides the section.
						if(fileStr.contains("||")){
							String[] files = fileStr.split("\\|\\|");
							for (int i = 0; i < files.length; i++) {
								imageUrls.add("http://www.logbook.example/"+files[i]);
							}
						} else if(fileStr != null && fileStr.trim().length() > 0) {
							imageUrls.add("http://www.logbook.example/"+fileStr);
						}
						
						if(imageUrls.size() > 0){
							findViewById(R.id.log_img_layout).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.log_img_layout).setVisibility(View.GONE);
						}
						
						// The grid is one row with one column per image: each image takes 95 dp of
						// row width and a 90 dp column. For example, 3 images at density 2.0 give
						// a 570 px wide grid with 180 px columns. The spacing of 10 is in pixels.
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						float density = dm.density;
						int picNumber = imageUrls.size();
						int itemWidth = (int) (95 * picNumber * density);
						int gridwidth = (int) (90 * density);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
						logGidView.setLayoutParams(params);
						logGidView.setColumnWidth(gridwidth);
						logGidView.setHorizontalSpacing(10);
						logGidView.setStretchMode(GridView.NO_STRETCH);
						logGidView.setNumColumns(picNumber);
						logAdapter.notifyDataSetChanged();
					} else {
						findViewById(R.id.log_img_layout).setVisibility(View.GONE);
					}
					
					if (obj.has("collect")) {
						mIsCollect = obj.getBoolean("collect");
						setCollectDrawable();
					}

					if (obj.has("praiseNum")) {
						// Only stored here; the label shows it when setPraiseDrawable runs, which
						// below happens only if the praise key is present.
						mPraiseNum = obj.getInt("praiseNum");
					}
					
					if (obj.has("logRead")) {
						mReadNum = obj
								.getInt("logRead");
						mReadTv.setText(String.valueOf(mReadNum));
					} else {
						// Without logRead the counter shows 1 rather than 0.
						mReadTv.setText("1");
					}

					if (obj.has("praise")) {
						mIsPraise = obj.getBoolean("praise");
						setPraiseDrawable();
					}

					// 评论列表
					JSONArray commentlist = obj.getJSONArray("commentList");
					// Comments arrive as one flat array. Those with a non-blank pid are replies
					// and are grouped under their parent's comment id; the rest are top-level and
					// keep server order.
					ArrayList<DivingCommentBean> mCommentListTmp = new ArrayList<DivingCommentBean>();
					HashMap<String, ArrayList<DivingCommentBean>> replyUserList = new HashMap<String, ArrayList<DivingCommentBean>>();
					for (int i = 0; i < commentlist.length(); i++) {
						JSONObject divecoment = (JSONObject) commentlist.get(i);
						String diveLogId = divecoment.getString("logId");
						String diveaddtime = divecoment.getString("addtime");
						String divecomment = divecoment.getString("comment");
						String id = divecoment.getString("id");
						String pid = null;
						if(divecoment.has("pid")){
							pid = divecoment.getString("pid");
						}
						 
						DivingCommentBean commentBean = new DivingCommentBean();
						JSONObject commentUser = divecoment.getJSONObject("commentUser");
						String diveuserid = commentUser.getString("id");
						String divenickname = "";
						if(commentUser.has("nickname")){
							divenickname = commentUser.getString("nickname");
						} else if(commentUser.has("userName")){
							divenickname = commentUser.getString("userName");
						}
						
						// setId receives the log id, while the comment's own id goes to
						// setCommentId; replies are grouped and looked up by that comment id.
						commentBean.setId(diveLogId);
						commentBean.setAddtime(diveaddtime);
						commentBean.setComment(divecomment);
						commentBean.setCommentId(id);
						commentBean.setPid(pid);
						commentBean.getCommentUser().setAddtime(diveaddtime);
						commentBean.getCommentUser().setId(diveuserid);
						commentBean.getCommentUser().setNickname(divenickname);
						
						if(commentUser.has("icon")){
							commentBean.getCommentUser().setHeaderIcon("http://www.logbook.example/"+commentUser.getString("icon"));
						}
						
						if(pid != null && pid.trim().length() > 0){
							ArrayList<DivingCommentBean> list = replyUserList.get(pid);
							if(list == null){
								list = new ArrayList<DivingCommentBean>();
								replyUserList.put(pid, list);
							}
							list.add(commentBean);
						}else{
							mCommentListTmp.add(commentBean);
						}
						 
					}
					
					// Example: A (id 1), B (pid 1), C (pid set to B's id) and D give the order A,
					// B, C, D. A reply whose parent chain never reaches a top-level comment is not
					// added to the list.
					mCommentList.clear();
					for (int i=0;i < mCommentListTmp.size();i++) {
						DivingCommentBean activityCommentBean = mCommentListTmp.get(i);
						mCommentList.add(activityCommentBean);
						
						replyComment(replyUserList, activityCommentBean);
					}
					
					// The count in the header is the flattened list size, so replies are counted
					// along with top-level comments.
					frient_comment_tv.setText(new StringBuilder(
							getResources().getString(R.string.comment))
							.append("(").append(mCommentList.size())
							.append("):").toString());
					commentAdapter.notifyDataSetChanged();
					
					if(mIsSmooth){
				    	scrollview.smoothScrollTo(0, 0);
				    	mIsSmooth = false;
				    }
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		}
	}

	/**
	 * Appends the replies of the given comment right after it, recursing into each, so nested
	 * replies follow their own parent depth first. Each reply gets its parent's nickname on its
	 * parent comment user, letting the adapter show whom it answers.
	 */
	private void replyComment(HashMap<String, ArrayList<DivingCommentBean>> replyUserList, DivingCommentBean activityCommentBean) {
		ArrayList<DivingCommentBean> alCommnetBeanList = null;
		if(replyUserList.containsKey(activityCommentBean.getCommentId())){
			alCommnetBeanList = replyUserList.get(activityCommentBean.getCommentId());
			for(DivingCommentBean activityComment : alCommnetBeanList){
				activityComment.getParentCommentUser().setNickname(activityCommentBean.getCommentUser().getNickname());
				mCommentList.add(activityComment);
				replyComment(replyUserList,activityComment);
			}
		}
	}
	
	/**
	 * On success only the local flag is set and the icon redrawn; nothing is fetched again. Error
	 * strings and a server msg are handled as in the other parsers.
	 */
	private void parseAddCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			Log.i(TAG, "parseCollectInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					mIsCollect = true;
					setCollectDrawable();
				}

			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}

		}
	}
	
	/**
	 * Mirror of parseAddCollect that clears the collect flag on success.
	 */
	private void parseCancelCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					mIsCollect = false;
					setCollectDrawable();
				}

			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}

		}
	}
	
	/**
	 * On success marks the log praised and adds one to the local count; setPraiseDrawable then
	 * redraws both the icon and the label.
	 */
	private void parseAddPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					mIsPraise = true;
					mPraiseNum = mPraiseNum + 1;
					setPraiseDrawable();
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * On success clears the praise flag and subtracts one locally; the count is not read again
	 * from the server.
	 */
	private void parseCancelPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					mIsPraise = false;
					mPraiseNum = mPraiseNum - 1;
					setPraiseDrawable();
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * 设置收藏按钮图标
	 */
	private void setCollectDrawable() {
		// setBounds is needed because setCompoundDrawables draws the drawable at its own bounds,
		// which start empty; the minimum width and height keep its natural size.
		Drawable leftDrawable = getResources().getDrawable(
				mIsCollect ? R.drawable.collection_on
						: R.drawable.collection_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}
	
	/**
	 * 设置赞按钮图标
	 */
	private void setPraiseDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(leftDrawable, null, null, null);
		// With a count of 5 the label is the praise string followed by " (5)".
		mPraiseTv.setText(new StringBuilder(getResources().getString(
				R.string.praise)).append(" (").append(mPraiseNum).append(")")
				.toString());
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper and the parse methods run on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The detail response closes the wait dialog. The dialog shown for a comment post
			// closes on its reply; a successful post shows it again for the reload.
			case MessageContants.MSG_LOG_DETAILS:// 日志详情
				if (null != mWaitDialog) {
					mWaitDialog.dismiss();
				}
				parseDivingLogInfo((String) msg.obj);
				break;
				
			case MessageContants.MSG_COMMENT:// 评论
				if (null != mWaitDialog) {
					mWaitDialog.dismiss();
				}
				parseCommentInfo((String) msg.obj);
				break;
			// Collection and praise requests show no wait dialog, so their cases dismiss none.
			case MessageContants.MSG_ACTION_ADD_COLLECTION:// 添加收藏
				parseAddCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION:// 取消收藏
				parseCancelCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_PRAISE:// 点赞
				parseAddPraise((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_PARISE:// 取消赞
				parseCancelPraise((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras come from the launching intent. The layout must be set before initView looks
		// up views, and initView must run before initData because the reply parsers write to those
		// views.
		mId = getIntent().getExtras().getString("id");
		mAccountId = getIntent().getExtras().getString("accountId");
		setContentView(R.layout.log_electronic_detail_layout);

		initView();
		initData();
	}

	private void initView() {
		// Opens DivingLogAddActivity with this log's id under the "logId" extra.
		findViewById(R.id.btn_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(
								DivingLogElectronicDetailActivity.this,
								DivingLogAddActivity.class);
						// 此处id为电子日志的id
						intent.putExtra("logId",
								DivingLogElectronicDetailActivity.this.mId);
						DivingLogElectronicDetailActivity.this
								.startActivity(intent);
					}
				});

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DivingLogElectronicDetailActivity.this.finish();
					}
				});

		dive_time = (TextView) findViewById(R.id.dive_time);
		dive_place = (TextView) findViewById(R.id.dive_place);
		dive_type = (TextView) findViewById(R.id.dive_type);
		dive_weather = (TextView) findViewById(R.id.dive_weather);
		dive_temperature = (TextView) findViewById(R.id.dive_temperature);
		dive_water_temperture = (TextView) findViewById(R.id.dive_water_temperture);
		dive_seeing = (TextView) findViewById(R.id.dive_seeing);
		dive_wind = (TextView) findViewById(R.id.dive_wind);
		dive_intime = (TextView) findViewById(R.id.dive_intime);
		dive_outtime = (TextView) findViewById(R.id.dive_outtime);
		dive_deep = (TextView) findViewById(R.id.dive_deep);
		dive_gas = (TextView) findViewById(R.id.dive_gas);
		dive_gas_begin = (TextView) findViewById(R.id.dive_gas_begin);
		dive_gas_end = (TextView) findViewById(R.id.dive_gas_end);

		// The grid starts sized for one image by the same 95 dp and 90 dp rule that
		// parseDivingLogInfo applies once the image count is known.
		logGidView = (GridView) findViewById(R.id.log_gridview);
		logAdapter = new LogDetailAdapter(this);
		logGidView.setAdapter(logAdapter);
		imageUrls = logAdapter.getImageUrls();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int picNumber = 1;// 一张图片的长度
		int itemWidth = (int) (95 * picNumber * density);
		int gridwidth = (int) (90 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
		logGidView.setLayoutParams(params);
		logGidView.setColumnWidth(gridwidth);
		logGidView.setHorizontalSpacing(10);
		logGidView.setStretchMode(GridView.NO_STRETCH);
		logGidView.setNumColumns(picNumber);
		logGidView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// Passes the whole URL list and the tapped index, so the pager opens at that
				// image.
				imageBrower(position, imageUrls);
			}
		});

		// 分享、赞、收藏
		mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
		mReadTv = (TextView) findViewById(R.id.eye_tv);
		// These four buttons are handled by this activity's onClick.
		findViewById(R.id.collection).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.praise).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);

		// 添加评论列表
		log_comment = (TextView) findViewById(R.id.log_comment);
		frient_comment_tv = (TextView) findViewById(R.id.frient_comment_tv);
		commentAdapter = new DivingCommentAdapter(mCommentList, this);
		list_comments = (DivingListView) findViewById(R.id.list_comments);
		list_comments.setAdapter(commentAdapter);
		// Tapping a comment opens the input screen as a reply, passing the author's nickname and
		// the comment id. Nothing happens for the signed-in user's own comments or when the author
		// id is empty.
		list_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DivingCommentBean commentBean = mCommentList.get(position);
				DivingCommentBean.CommentUser commentUser = commentBean.getCommentUser();
				String userId = commentUser.getId();
				if (userId != null && userId.length() > 0 && !userId.equals(BaseApplication.getInstance().getAccountId())) {
					// 回复用户—> 弹出输入框；
					Intent intent = new Intent(DivingLogElectronicDetailActivity.this, DivingInputTextActivity.class);
					intent.putExtra("name", commentUser.getNickname());
					intent.putExtra("id", commentBean.getCommentId());
					startActivityForResult(intent, REQ_INPUT_TEXT);
				}
				
			}
		});
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mIsSmooth = true;
	}

	private void initData() {
		// Shows the loading dialog, creating it once and reusing it, then requests the log detail;
		// the reply arrives as MSG_LOG_DETAILS, which dismisses the dialog and parses. This is the
		// single reload path used at start, after a comment is posted and after an edit.
		if (null == mWaitDialog) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		NetProxyManager.getInstance().toLogDetails(mHandler,
				BaseApplication.getInstance().getmTokenId(), mId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.collection: {
			// The request is chosen from the current flag, and the flag changes only when the
			// server confirms it in the reply.
			if (mIsCollect) {
				NetProxyManager.getInstance().toActionCancelCollection(
						mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			} else {
				NetProxyManager.getInstance().toActionAddCollection(
						mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			}
			break;
		}

		case R.id.share:
			ShareUtil shareUtil = new ShareUtil();
			// Shares the log's share URI with the dive address as text and the first image URL, or
			// null when there are no images.
			shareUtil.showShare(this,
					ShareUtil.getShareUri(mId, "BT07"), address, imageUrls.size() > 0 ? imageUrls.get(0) : null);
			break;
		case R.id.praise: {
			if (mIsPraise) {
				NetProxyManager.getInstance().toActionCancelPraise(
						mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			} else {
				NetProxyManager.getInstance().toActionAddPraise(
						mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			}
			break;
		}

		case R.id.comment: {
			// 弹出输入框；
			Intent intent = new Intent(this, DivingInputTextActivity.class);
			// Empty name and id make onActivityResult post a top-level comment rather than a
			// reply.
			intent.putExtra("name", "");
			intent.putExtra("id", "");
			startActivityForResult(intent, REQ_INPUT_TEXT);
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only hides the dialog; a reply arriving later is still parsed and updates the views.
		if (null != mWaitDialog && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Opens the image pager with the full URL list and the index to start at.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	public void editLog(View view) {
		// Opens the edit screen with the raw JSON of the last successful detail; a RESULT_OK
		// return reloads the detail through onActivityResult.
		Intent intent = new Intent();
		intent.setClass(DivingLogElectronicDetailActivity.this,
				DivingLogElectronicAddActivity.class);
		intent.putExtra("result", resultStr);
		startActivityForResult(intent, EDIT_LOG);
	}

	private static final int EDIT_LOG = 0x1812;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so cancelling the input or edit screen sends
		// nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == EDIT_LOG) {
				initData();
			}
			if (requestCode == REQ_INPUT_TEXT) {
				// The input screen returns the text and the id it was given: a non-empty id posts
				// a reply to that comment, while an empty or missing one posts a top-level comment
				// with a null parent. The dialog stays up until the MSG_COMMENT reply.
				String comment = data.getStringExtra("text");
				String id = data.getStringExtra("id");
				if (null == mWaitDialog) {
					mWaitDialog = new WaitDialog(this);
				}
				mWaitDialog.show();
				if (id != null && id.length() > 0) {
					NetProxyManager.getInstance().toGetDivingLogComments(
							mHandler,
							BaseApplication.getInstance().getmTokenId(), mId,
							id, comment);
				} else {
					NetProxyManager.getInstance().toGetDivingLogComments(
							mHandler,
							BaseApplication.getInstance().getmTokenId(), mId,
							null, comment);
				}
			}
		}
	}
}
