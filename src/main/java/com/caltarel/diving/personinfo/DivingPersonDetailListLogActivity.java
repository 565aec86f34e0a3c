/*
 * Shows one diving log as a list whose first entry is a header built from the intent extras,
 * followed by entries fetched page by page from the server for the log id. Clicks and refresh
 * gestures call NetProxyManager with mainHandler. Each reply comes back as a Message whose what
 * value picks a parse method. That method reads the JSON, updates fields such as mlist, mTotal,
 * mIsCollect, mIsPraise and mPraiseNum, and redraws the views. Every reset of the list must put
 * the header bean back at index 0 before loading, because the paging math and the total check both
 * subtract one for it.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingDetailLogAdapter;
import com.caltarel.diving.bean.DivingDetailLogBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingLogAddActivity;
import com.caltarel.diving.ui.LogDetailCommentActivity;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener2 so the pull-to-refresh list calls back here for both directions;
 * pull-up is the load-more path.
 */
public class DivingPersonDetailListLogActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = DivingPersonDetailListLogActivity.class
			.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private DivingDetailLogAdapter madapter;
	/**
	 * Header values read from the extras in onCreate; they rebuild the header bean whenever the
	 * list is reset.
	 */
	private String pageIcon;
	private String pageSumary ="";
	private String mPageTime;
	private String mId;
	private String mCity;
    private String readNum;
	private ImageView mMainIV;
	private TextView mSummary;
	private TextView mTime;
	/**
	 * Backs the adapter; index 0 holds the header bean with id "0" and server rows follow, so the
	 * count of server rows is size() - 1.
	 */
	private ArrayList<DivingDetailLogBean> mlist = new ArrayList<DivingDetailLogBean>();
	/**
	 * Base page number; nothing here changes it, so the page to request is derived from the size
	 * of mlist instead.
	 */
	private int mCurrPage = 1;
	private final int mRows = 10;
	/**
	 * Row total reported by the server, compared with size() - 1 to decide whether more pages
	 * exist.
	 */
	private int mTotal;
	private WaitDialog mWaitDialog;
	private TextView mCollectionTv;
	/**
	 * Collect state as last confirmed by the server; the click handler picks add or cancel from
	 * it.
	 */
	private boolean mIsCollect;
	private TextView mPraiseTv;
	private boolean mIsPraise;
	/**
	 * Set from each parsed row's fileSrc and kept across rows and pages, so a row without a usable
	 * fileSrc gets the last value set; the share button sends its latest value.
	 */
	private String icon = null;
	/**
	 * Shown in the praise label; set from the details reply and moved by one on each confirmed add
	 * or cancel.
	 */
	private int mPraiseNum = 0;
	private int mReadNum = 0;
	private TextView readNumTv;
	private TextView comment_tv;
	private TextView share_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_person_log_detail_list);
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		mId = getIntent().getExtras().getString("id");
		mCity = getIntent().getExtras().getString("city");
		readNum = getIntent().getExtras().getString("readNum");
		pageSumary = getIntent().getExtras().getString("sumary");
		pageIcon = getIntent().getExtras().getString("icon");
		mPageTime = getIntent().getExtras().getString("time");
		// The header bean goes in first so it sits at index 0 before initView creates the adapter
		// and loads the first page.
		DivingDetailLogBean pageBean = new DivingDetailLogBean();
		pageBean.setId("0");
		pageBean.setFileSrc(pageIcon);
		pageBean.setSummary(pageSumary);
		pageBean.setAddtime(mPageTime);
		mlist.add(pageBean);
		initView();
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DivingPersonDetailListLogActivity.this, DivingLogAddActivity.class);
                intent.putExtra("logId",mId);
                // Request code 0 is what onActivityResult checks to reload the list after an entry
                // is added.
                startActivityForResult(intent,0);

            }
        });
		mMainIV = (ImageView) findViewById(R.id.log_img);

		// With no icon extra the placeholder is set directly instead of starting a network load.
		if (pageIcon != null) {
			ImageManager.loadImage("http://www.app-host.example/" + pageIcon, mMainIV,
					R.drawable.pictures_no);
		} else {
			mMainIV.setImageResource(R.drawable.pictures_no);
		}
		mSummary = (TextView) findViewById(R.id.comment);
		// An empty or missing summary hides the view so it takes no space.
		if(pageSumary!=null &&pageSumary.length()>0){
			mSummary.setVisibility(View.VISIBLE);
			mSummary.setText(pageSumary);
		}else {
			mSummary.setVisibility(View.GONE);
		}

		mTime = (TextView) findViewById(R.id.time);
		mTime.setText(DateUtil.stringToStr(mPageTime));
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		// Refresh gestures stay off until parselogDetailListInfo sees a total of at least mRows
		// rows.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(android.R.color.transparent);
		madapter = new DivingDetailLogAdapter(this, mlist, mCity);
        mListView.setDividerHeight(new DisplayUtil(this).dipToPx(1));
		mListView.setAdapter(madapter);
        mListView.setOnItemClickListener(itemClickListener);
        mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mCollectionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag only changes when the matching reply reports success, so a failed
				// request leaves the icon and the next click's choice as they were.
				if (mIsCollect) {
					NetProxyManager.getInstance().toActionCancelCollection(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId,"BT07");
				} else {
					NetProxyManager.getInstance().toActionAddCollection(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId,"BT07");
				}
			}
		});
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
		mPraiseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as collect: the confirmed praise flag picks between the add and
				// cancel requests.
				if (mIsPraise) {
					NetProxyManager.getInstance().toActionCancelPraise(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId,"BT07");
				} else {
					NetProxyManager.getInstance().toActionAddPraise(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId,"BT07");
				}
			}
		});
        readNumTv= (TextView) findViewById(R.id.readNum);
        // Shows the read count from the extras until the details reply replaces it.
        readNumTv.setText(readNum);

        //分享
        share_tv= (TextView) findViewById(R.id.share_tv);
        share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil shareUtil=new ShareUtil();
                shareUtil.showShare(DivingPersonDetailListLogActivity.this, ShareUtil.getShareUri(mId, "BT07"), mCity, icon);
            }
        });
        //评论
        comment_tv= (TextView) findViewById(R.id.comment_tv);
        comment_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(DivingPersonDetailListLogActivity.this,LogDetailCommentActivity.class);
                in.putExtra("id", mId);

                startActivity(in);
            }
        });

		// Runs last because the reply handlers write to the views found above.
		refreshActivityList();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests the page after those already loaded, plus the log's collect, praise and read
     * details; nothing is sent without a token.
     */
    public void refreshActivityList() {
        String tokenid = BaseApplication.getInstance().getmTokenId();
		if (tokenid != null && !"".equals(tokenid)) {
            if(mWaitDialog == null) {
                mWaitDialog = new WaitDialog(this, R.string.loading_data);
            }
            // One dialog is reused across calls; the first of the two replies to arrive dismisses
            // it.
            mWaitDialog.show();
			// Page is mCurrPage plus the count of full pages held: with only the header, (1 - 1) /
			// 10 = 0 gives page 1; with the header and 10 rows, (11 - 1) / 10 = 1 gives page 2;
			// with 15 rows, (16 - 1) / 10 = 1 also gives page 2.
			NetProxyManager.getInstance().toGetDivingTourismLogDetaillist(mainHandler, tokenid,
					mCurrPage+ (mlist.size()-1) / mRows, mRows,mId);

			NetProxyManager.getInstance().toLogDetails(mainHandler,tokenid,mId);
		}
	}

	/**
	 * Closes the refresh indicator; posted with a delay by refresh callbacks that load nothing.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down does not reload anything; it only ends the gesture after one second.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// All rows are loaded when the total equals the size minus the header; for example, a
		// total of 10 with mlist size 11 shows the no-more-data toast.
		if(mTotal == mlist.size() -1){
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		}else{
			refreshActivityList();
		}
	}

	/**
	 * setBounds is needed because setCompoundDrawables draws a drawable only with bounds already
	 * set.
	 */
	private void setCollectDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsCollect ? R.drawable.collection_on
						: R.drawable.collection_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}

	/**
	 * Also rewrites the label as the praise string followed by the count in parentheses; for
	 * example, a count of 3 ends with " (3)".
	 */
	private void setPraiseDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(leftDrawable, null, null, null);
		mPraiseTv.setText(getResources().getString(R.string.praise) + " ("
				+ mPraiseNum + ")");
	}

	/**
	 * Appends one page of rows to mlist after the header and any earlier pages, then notifies the
	 * adapter.
	 */
	private void parselogDetailListInfo(String result) {
		// The replies "Error 1" and "Error 2" are treated as failed requests and shown as a
		// network error without parsing.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parselogInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");

					// total is optional; without it mTotal keeps its earlier value.
					if (obj.has("total")) {
						mTotal = obj.getInt("total");
					}
					JSONArray rows = obj.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject logobj = (JSONObject) rows.get(i);
						String id = logobj.getString("id");
						// Missing optional fields default to an empty string or 0, so each row
						// still yields a bean.
						String addtime = "";
						if (logobj.has("addtime")) {
							addtime = logobj.getString("addtime");
						}
						double lgX = 0;
						if (logobj.has("lgX")) {
							lgX = logobj.getDouble("lgX");
						}
						double lgY = 0;
						if (logobj.has("lgY")) {
							lgY = logobj.getDouble("lgY");
						}
						String sumary = "";
						if (logobj.has("sumary")) {
							sumary = logobj.getString("sumary");
						}

						if (logobj.has("fileSrc")) {
							String fileSrc = logobj.getString("fileSrc");
							// With files joined by "||" only the first is kept; for example,
							// "a.jpg||b.jpg" gives "a.jpg". split takes a regex, so the bars are
							// escaped.
							if (fileSrc.contains("||")) {
								icon = fileSrc.split("\\|\\|")[0];
							} else if (fileSrc != null
									&& fileSrc.trim().length() > 0) {
								icon = fileSrc;
							}
						}
						DivingDetailLogBean bean = new DivingDetailLogBean();
						bean.setId(id);
						bean.setAddtime(addtime);
						bean.setLgX(lgX);
						bean.setLgY(lgY);
						bean.setFileSrc(icon);
						bean.setSummary(sumary);
						mlist.add(bean);
					}
					madapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					// Turns on both gestures once the total reaches mRows; a total of 10 enables
					// them, while 9 leaves the list in the DISABLED mode set in initView.
					if ((mTotal > 0) && (mTotal > (mRows-1))) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception ex) {
				// JSON errors are only logged, and no toast is shown.
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * Marks the log as collected only after the server confirms it.
	 */
	private void parseAddCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parseCollectInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					mIsCollect = true;
					setCollectDrawable();
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}

	}

	/**
	 * Clears the collected mark only after the server confirms the cancel.
	 */
	private void parseCancelCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					mIsCollect = false;
					setCollectDrawable();
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * Bumps the local count instead of refetching, so the label moves by one per confirmed praise.
	 */
	private void parseAddPraise(String jsonStr) {
		if ("Error 2".equals(jsonStr) || "Error 1".equals(jsonStr)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(jsonStr);
				boolean success = json.getBoolean("success");
				if (success) {
					mIsPraise = true;
					mPraiseNum++;
					setPraiseDrawable();
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * Lowers the local count by one after a confirmed cancel and redraws the label.
	 */
	private void parseCancelPraise(String jsonStr) {
		if ("Error 2".equals(jsonStr) || "Error 1".equals(jsonStr)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {

			try {
				JSONObject json = new JSONObject(jsonStr);
				boolean success = json.getBoolean("success");
				if (success) {
					mIsPraise = false;
					mPraiseNum--;
					setPraiseDrawable();
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * After one entry is deleted, the list is cut back to the header and reloaded; since size() -
	 * 1 is then 0, page 1 is requested.
	 */
	private void parseDeleteDetailLog(String message) {
		if ("Error 2".equals(message) || "Error 1".equals(message)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {

			try {
				JSONObject json = new JSONObject(message);
				boolean success = json.getBoolean("success");
				if (success) {
					mlist.clear();
					DivingDetailLogBean pageBean = new DivingDetailLogBean();
					pageBean.setId("0");
					pageBean.setFileSrc(pageIcon);
					pageBean.setSummary(pageSumary);
					pageBean.setAddtime(mPageTime);
					mlist.add(pageBean);
					madapter.notifyDataSetChanged();
					refreshActivityList();
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}

    /**
     * Deleting the whole log hands RESULT_OK to the starting activity and closes this screen.
     */
    private void parseDeleteLog(String message) {
        if ("Error 2".equals(message) || "Error 1".equals(message)) {
            ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
                    R.string.network_error);
        } else {

            try {
                JSONObject json = new JSONObject(message);
                boolean success = json.getBoolean("success");
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = json.getString("msg");
                    ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
                            msg);
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, ex.getMessage());
            }
        }
    }


	/**
	 * Applies the details reply: collect flag, praise count, read count and praise flag.
	 */
	private void parseDivingLogInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingPersonDetailListLogActivity.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {

					JSONObject obj = json.getJSONObject("obj");
					if (obj.has("collect")) {
						mIsCollect = obj.getBoolean("collect");
						setCollectDrawable();
					}
					// praiseNum is read before praise because setPraiseDrawable prints mPraiseNum;
					// if praise is absent, the label is not redrawn.
					if (obj.has("praiseNum")) {
						mPraiseNum = obj.getInt("praiseNum");
					}
                    if (obj.has("logRead")) {
                        mReadNum = obj.getInt("logRead");
                        readNumTv.setText(String.valueOf(mReadNum));
                    }
                    else {
                        // Without logRead, the read label shows 1.
                        readNumTv.setText("1");
                    }
					if (obj.has("praise")) {
						mIsPraise = obj.getBoolean("praise");
						setPraiseDrawable();
					}

				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingPersonDetailListLogActivity.this,
							msg);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Created during field initialization on the main thread, so it uses the main looper and every
	 * parse method runs on the UI thread.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both the details reply and the list reply dismiss the wait dialog, since either may
			// arrive first.
			case MessageContants.MSG_LOG_DETAILS:
				if(mWaitDialog!=null) {
					mWaitDialog.dismiss();
				}
				parseDivingLogInfo((String) msg.obj);
				break;
			case MessageContants.MSG_DETAIL_LOG_LIST:
				if(mWaitDialog!=null) {
					mWaitDialog.dismiss();
				}
				// The indicator is closed before parsing so the gesture ends even when the reply
				// is an error.
				mPullRefreshListView.onRefreshComplete();
				parselogDetailListInfo((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_COLLECTION:
				parseAddCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
				parseCancelCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_PRAISE:
				parseAddPraise((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_PARISE:
				parseCancelPraise((String) msg.obj);
				break;
			case MessageContants.MSG_DELETE_DETAIL_LOG:
				parseDeleteDetailLog((String) msg.obj);
				break;
            case MessageContants.MSG_DELETE_LOG:
            parseDeleteLog((String) msg.obj);
            break;
			}
		}

	};

    /**
     * pos - 1 indexes mlist, so pos 1 is the header bean; position 0 or 1 offers to delete the
     * whole log, and any other position deletes that entry by its id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long rowId) {
            if (pos <= 1) {
                final Dialog mDeleteDialog = new Dialog(
                        DivingPersonDetailListLogActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                mDeleteDialog.setContentView(R.layout.alert_delete_dialog);
                TextView message = (TextView) mDeleteDialog
                        .findViewById(R.id.alert_message);
                // Only the whole-log dialog sets this message; the entry dialog keeps the layout's
                // own text.
                message.setText(R.string.delete_all_alert);
                Window window = mDeleteDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                lp.width = new DisplayUtil(DivingPersonDetailListLogActivity.this)
                        .dipToPx(280);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                mDeleteDialog.findViewById(R.id.btn_cancel)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDeleteDialog.dismiss();
                            }
                        });
                mDeleteDialog.findViewById(R.id.btn_ok)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                String tokenid = BaseApplication.getInstance()
                                        .getmTokenId();
                                // Without a token nothing is sent and the dialog stays open.
                                if (tokenid != null && !"".equals(tokenid)) {
                                    NetProxyManager.deleteLog(mainHandler, tokenid,
                                            mId);

                                    mDeleteDialog.dismiss();

                                }
                            }
                        });
                mDeleteDialog.show();
            } else {
                // The entry id is read at click time and captured for the OK handler.
                final String id = mlist.get(pos - 1).getId();
                final Dialog mDeleteDialog = new Dialog(
                        DivingPersonDetailListLogActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                mDeleteDialog.setContentView(R.layout.alert_delete_dialog);
                Window window = mDeleteDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                lp.width = new DisplayUtil(DivingPersonDetailListLogActivity.this)
                        .dipToPx(280);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                mDeleteDialog.findViewById(R.id.btn_cancel)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDeleteDialog.dismiss();
                            }
                        });
                mDeleteDialog.findViewById(R.id.btn_ok)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                String tokenid = BaseApplication.getInstance()
                                        .getmTokenId();
                                if (tokenid != null && !"".equals(tokenid)) {
                                    NetProxyManager.deleteDetailLog(mainHandler,
                                            tokenid, id);

                                    mDeleteDialog.dismiss();

                                }
                            }
                        });
                mDeleteDialog.show();
            }
        }
    };

	@Override
	public void onPause() {
		super.onPause();
        // Dismissed when leaving the screen; replies that arrive later still pass the null check
        // in mainHandler.
        if(mWaitDialog!=null&&mWaitDialog.isShowing()){
            mWaitDialog.dismiss();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK is the return from DivingLogAddActivity; the list is reset
        // to the header and reloaded together with the details.
        if(resultCode==RESULT_OK && requestCode==0) {
            mlist.clear();
            DivingDetailLogBean pageBean = new DivingDetailLogBean();
            pageBean.setId("0");
            pageBean.setFileSrc(pageIcon);
            pageBean.setSummary(pageSumary);
            pageBean.setAddtime(mPageTime);
            mlist.add(pageBean);
            madapter.notifyDataSetChanged();
            refreshActivityList();
        }else {

            // Request code 19 resets and reloads only the entry list, whatever the result code,
            // with no wait dialog and no details request.
            if(requestCode==19){
                String tokenid = BaseApplication.getInstance().getmTokenId();
                if (tokenid != null && !"".equals(tokenid)) {
                    mlist.clear();
                    DivingDetailLogBean pageBean = new DivingDetailLogBean();
                    pageBean.setId("0");
                    pageBean.setFileSrc(pageIcon);
                    pageBean.setSummary(pageSumary);
                    pageBean.setAddtime(mPageTime);
                    mlist.add(pageBean);
                    madapter.notifyDataSetChanged();

                    // With only the header left, (1 - 1) / 10 = 0, so page 1 is requested.
                    NetProxyManager.getInstance().toGetDivingTourismLogDetaillist(mainHandler, tokenid,
                            mCurrPage+ (mlist.size()-1) / mRows, mRows,mId);
                }

            }
        }
	}
}
