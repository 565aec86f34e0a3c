/*
 * Turns each client action of the diving app into one HTTP request, either a GET with its
 * parameters in the query string or a POST through HttpSession, and reports the raw response
 * string back to the caller's Handler. Each public method returns at once: it starts a new Thread
 * that builds the request, blocks on HttpManager.httpGet or
 * HttpSession.getPostResult/getPostResults, then wraps the reply in a Message whose what code
 * names the operation. The class keeps no session state, and the token is passed in on every call.
 * Each call runs on its own thread, so replies can reach the Handler in any order, and the Message
 * carries only the reply text, not the arguments that produced it. The many small lookup methods
 * all go through the private toGetBaseData helpers and differ only in their dataType code and
 * reply code.
 */
package com.caltarel.diving.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltarel.diving.bean.ElectronicLog;
import com.caltarel.diving.bean.LoginUser;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯协议生成
 */
public class NetProxyManager {

	/**
	 * The single instance, created lazily by getInstance and then reused for the life of the
	 * process.
	 */
	private static NetProxyManager netProxyManager;
	/**
	 * Built once in the private constructor, so there is exactly one executor per singleton.
	 */
	private ExecutorService executorService;
	
	/**
	 * Tag for the log lines written by the POST methods' catch blocks; getSimpleName gives the
	 * class name without its package.
	 */
	private static final String TAG = NetProxyManager.class.getSimpleName();
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private NetProxyManager() {
		executorService = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 获取单例
	 */
	public static NetProxyManager getInstance() {
		// On the first call the field is still null and the instance is built. Every later call
		// returns that same stored object.
		if (netProxyManager == null) {
			netProxyManager = new NetProxyManager();
		}
		return netProxyManager;
	}
	
	/**
	 * Shared lookup request. It asks the basedata endpoint for the entries of one dataType code
	 * and posts the reply with the what code the caller chose, so each public wrapper gets its own
	 * message. For example, toGetSex passes SX and MSG_SEX, which gives the query
	 * tokenId=<token>&dataType=SX.
	 */
	private void toGetBaseData(final Handler handler, final String tokenid, final String dataType, final int what) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiBaseDataController/basedata");
				sb.append("?");
				
				sb.append("tokenId=");
				// tokenid and dataType are appended without encoding. StringBuffer.append writes
				// the text null for a null argument, so a missing token reaches the server as
				// tokenId=null.
				sb.append(tokenid);
				
				sb.append("&dataType=");
				sb.append(dataType);
				
				// This network call blocks, which is why the whole body runs on a worker thread
				// and never on the caller's thread.
				String result = HttpManager.httpGet(sb.toString());
				
				// obj carries whatever string HttpManager returned, with no parsing.
				// Handler.sendMessage queues it to the Handler's own Looper thread, so UI code can
				// run in handleMessage.
				Message msg = new Message();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Same as the two-argument lookup, but it narrows the entries through pid, which is appended
	 * after dataType. toGetAuthenticateOrganizationLV is the public method that reaches this
	 * overload.
	 */
	private void toGetBaseData(final Handler handler, final String tokenid, final String dataType, final String pid, final int what) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiBaseDataController/basedata");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&dataType=");
				sb.append(dataType);
				
				sb.append("&pid=");
				// pid is appended as given, so a null pid is sent as pid=null rather than being
				// dropped from the query.
				sb.append(pid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Fetches the travel area list using only the token and replies with MSG_SHIP_AREA. Like every
	 * method here it returns before the request is made, so the caller must wait for the Handler
	 * message rather than for a return value.
	 */
	public void toGetShipArea(final Handler handler, final String tokenid) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/arealist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_SHIP_AREA;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Same shape as toGetShipArea but against the hot travel endpoint, replying with MSG_HOT_SHIP.
	 * No page or rows parameters are sent, so the request cannot pick how many items come back.
	 */
	public void toGetHotShip(final Handler handler, final String tokenid) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/travel_hot");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_HOT_SHIP;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Looks up countries for one adCode and replies with MSG_COUNTRY_DATA. adCode is not encoded,
	 * so it must contain only characters allowed in a query string.
	 */
	public void toGetCountryData(final Handler handler, final String tokenid, final String adCode) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiBaseDataController/country");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&adCode=");
				sb.append(adCode);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COUNTRY_DATA;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * countryCode and parentCode are always appended, even when null; in that case the server
	 * receives the text null for that parameter.
	 */
	public void toGetAreaData(final Handler handler, final String tokenid, final String countryCode, final String parentCode) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiBaseDataController/area");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&countryCode=");
				sb.append(countryCode);
				
				sb.append("&parentCode=");
				sb.append(parentCode);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_AREA_DATA;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 用户登陆
	 * @param user
	 */
	public void toLogin(final Handler handler, final LoginUser user) {
		// Posts the credentials with no file map. There is no catch and no default result here, so
		// if getPostResult throws an unchecked exception, the thread ends without sending
		// MSG_LOGIN and the Handler is never told.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "http://www.app-server.example/api/apiAccountController/login";
				Map<String, String> params = new HashMap<String, String>();
				// The name and password are read from the LoginUser when the worker thread runs,
				// not when toLogin is called, so changes to the object in between are what get
				// sent.
				params.put("userName", user.getName());
				params.put("password", user.getPass());
				
				// 通过POST方式登录，密码放在请求体里，不进地址
				String result = HttpSession.getPostResult(url, params, null);
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_LOGIN;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 用户注册
	 * @param user
	 */
	public void registerUser(final Handler handler, final LoginUser user) {
		// Multipart registration. userName, password, nickname and email are always put in the
		// map. recommend is added only when getProvision is non-null, and the avatar only when
		// getIconuri is non-null, so without an icon the file map stays empty and only text fields
		// go out.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "http://www.app-server.example/api/apiAccountController/register";
				Map<String, String> params = new HashMap<String, String>();
				params.put("userName", user.getName());
				params.put("password", user.getPass());
				params.put("nickname", user.getNickname());
				params.put("email", user.getEmail());
				if (user.getProvision() != null) {
					params.put("recommend", user.getProvision());
				}
				
				Map<String, File> files = new HashMap<String, File>();
				if (user.getIconuri() != null) {
					// The icon path becomes a File object with no existence check at this point;
					// reading it happens inside HttpSession.
					File filecon = new File(user.getIconuri());
					files.put("iconFile", filecon);
				}
				// Preset so that if getPostResult throws, the Handler still receives the string
				// error instead of null.
				String result = "error";
				try {
					result = HttpSession.getPostResult(url, params, files);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.getMessage());
				} finally {
					Message msg = new Message();
					msg.what = MessageContants.MSG_REGISTER;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 取回密码
	 */
	public void toGetPassword(final Handler handler, final String email) {
		// Sends no token, only the email, so it can be called before the user has logged in. The
		// reply arrives as MSG_GET_PASS.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/sendPassword");
				sb.append("?");
				sb.append("email=");
				sb.append(URLEncoder.encode(email));
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_GET_PASS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 更改密码
	 * @param user
	 */
	public void toUpdatePassword(final Handler handler, final LoginUser user, final String  newpass) {
		// The old password comes from user.getPass() and the new one from the separate newpass
		// argument. The LoginUser must therefore still hold the current password when the worker
		// runs, and callers that update the object should do so only after MSG_UPDATE_PASS
		// arrives.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "http://www.app-server.example/api/apiAccountController/updatePass";
				Map<String, String> params = new HashMap<String, String>();
				params.put("tokenId", user.getTokenId());
				params.put("oldPass", user.getPass());
				params.put("password", newpass);
				
				// There is no catch here, so an unchecked exception from getPostResult ends the
				// thread without a MSG_UPDATE_PASS reply.
				String result = HttpSession.getPostResult(url, params, null);
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_UPDATE_PASS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取用户个人主页信息
	 */
	public void toGetPersonalHome(final Handler handler, final String tokenid) {
		// Sends only the token, with no account id (unlike toGetPersonalInfo), and replies with
		// MSG_PERSONAL_HOME.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/personHome");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_PERSONAL_HOME;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取用户个人信息
	 */
	public void toGetPersonalInfo(final Handler handler, final String tokenid, final String accountId) {
		// accountId is optional. When it is null the parameter is left out and the request is the
		// token-only form. An empty string, by contrast, is still appended as accountId= with no
		// value.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/personInfo");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				if (accountId != null) {
					sb.append("&accountId=");
					sb.append(accountId);
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_PERSONAL_INFO;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Every field except the token is appended only when non-null, so passing null for a field
	 * leaves that parameter out of the query entirely. Callers can therefore send just the fields
	 * that changed.
	 */
	public void toUpdatePersonalInfo(final Handler handler, final String tokenid, final String nickname,
			final String sex, final String birthdayStr, final String city, final String personality) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/updatePersonInfo");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				if (nickname != null) {
					sb.append("&nickname=");
					// nickname, city and personality are URL-encoded (a nickname of Deep Blue
					// becomes Deep+Blue). sex and birthdayStr are appended as given, so they must
					// contain only characters allowed in a query string.
					sb.append(URLEncoder.encode(nickname));
				}
				
				if (sex != null) {
					sb.append("&sex=");
					sb.append(sex);
				}
				
				if (birthdayStr != null) {
					sb.append("&birthdayStr=");
					sb.append(birthdayStr);
				}
				
				if (city != null) {
					sb.append("&city=");
					sb.append(URLEncoder.encode(city));
				}
				
				if (personality != null) {
					sb.append("&personality=");
					sb.append(URLEncoder.encode(personality));
				}
				
				// Although this changes stored data, it is sent as a GET, with every value in the
				// query string.
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_UPDATE_PERSONAL_INFO;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 用户头像上传
	 * @param context
	 */
	public void toUploadHeader(final Context context, final String tokenid, final String iconstr) {
		// No Handler is involved: the POST result is discarded, so callers cannot learn whether
		// the upload worked. Failures show only as an info-level log line.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "http://www.app-server.example/api/apiAccountController/headImgUpload";
				Map<String, String> params = new HashMap<String, String>();
				params.put("tokenId", tokenid);
				
				Map<String, File> files = new HashMap<String, File>();
				// A null path leaves the file map empty, so only the token is posted.
				if (iconstr != null) {
					File filecon = new File(iconstr);
					files.put("iconFile", filecon);
				}
				try {
					HttpSession.getPostResult(url, params, files);
				} catch (Exception e) {
					Log.i(TAG, "Error: " + e.getMessage());
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取用户证书信息
	 */
	public void toGetCertificateInfo(final Handler handler, final String tokenid, final String accountId) {
		// Follows the same optional-accountId rule as toGetPersonalInfo: a null accountId drops
		// the parameter. Replies with MSG_CERTIFICATE_INFO.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/certificateInfo");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				if (accountId != null) {
					sb.append("&accountId=");
					sb.append(accountId);
				}
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_CERTIFICATE_INFO;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 更新用户证书信息
	 */
	public void updateCertificateInfo(final Handler handler, final String tokenId, final String id,
			final String orgCode, final String levelCode, final String authDateStr,
			final String rightSideFile, final String reverseSideFile) {
		// Multipart update in which id, orgCode, levelCode and authDateStr are each put in the map
		// only when non-null. The two certificate images go under separate part names,
		// rightSideFile and reverseSideFile, and either one may be absent independently of the
		// other.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "http://www.app-server.example/api/apiAccountController/updateCertificateInfo";
				Map<String, String> params = new HashMap<String, String>();
				if (id != null) {
					params.put("id", id);
				}
				
				// The token is always posted, even when every other argument is null.
				params.put("tokenId", tokenId);
				
				if (orgCode != null) {
					params.put("orgCode", orgCode);
				}
				
				if (levelCode != null) {
					params.put("levelCode", levelCode);
				}
				
				if (authDateStr != null) {
					params.put("authDateStr", authDateStr);
				}
				
				Map<String, File> files = new HashMap<String, File>();
				if (rightSideFile != null) {
					File filecon = new File(rightSideFile);
					files.put("rightSideFile", filecon);
				}
				
				if (reverseSideFile != null) {
					File filecon = new File(reverseSideFile);
					files.put("reverseSideFile", filecon);
				}
				
				// As in registerUser, error is the reply if the upload throws, and the finally
				// block sends MSG_UPATE_CERTIFICATE_INFO in every case.
				String result = "error";
				try {
					result = HttpSession.getPostResult(url, params, files);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.getMessage());
				} finally {
					Message msg = new Message();
					msg.what = MessageContants.MSG_UPATE_CERTIFICATE_INFO;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取个人收藏首页数据
	 */
	public void toGetCollectHome(final Handler handler, final String tokenid) {
		// Token-only GET for the favourites summary, replying with MSG_COLLECT_HOME_INFO.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/collectHome");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COLLECT_HOME_INFO;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取收藏的旅游列表
	 */
	public void toGetTravllCollectlist(final Handler handler, final String tokenid, final int page, final int rows) {
		// Paged list. page and rows are ints written as decimal text, so page 2 with rows 10 gives
		// &page=2&rows=10. The reply carries no page number, so a caller that requests several
		// pages must track which request each MSG_COLLECT_TRVALL_LIST answers.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/collectlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COLLECT_TRVALL_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取收藏的潜点列表
	 */
	public void toGetAddressCollectlist(final Handler handler, final String tokenid, final int page, final int rows) {
		// Same paging scheme as the travel favourites, sent to the address controller and replying
		// with MSG_COLLECT_ADDRESS_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAddressController/collectlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COLLECT_ADDRESS_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取收藏的装备列表
	 */
	public void toGetEquipCollectlist(final Handler handler, final String tokenid, final int page, final int rows) {
		// Same paging scheme for equipment favourites, replying with MSG_COLLECT_EQUIP_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiEquipController/collectlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COLLECT_EQUIP_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取收藏的活动列表
	 */
	public void toGetActivityCollectlist(final Handler handler, final String tokenid, final int page, final int rows) {
		// Same paging scheme for activity favourites, replying with MSG_COLLECT_ACTIVITY_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/collectlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COLLECT_ACTIVITY_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取收藏的视频教程列表
	 */
	public void toGetVideoCollectlist(final Handler handler, final String tokenid, final int page, final int rows) {
		// Replies with MSG_COURSE_LIST, the same code toGetCourseList uses. A Handler that
		// receives both cannot tell favourite videos from the general course list by the what
		// field alone.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiCourseController/collectlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COURSE_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取日记列表
	 */
	public void toGetLogCollectlist(final Handler handler, final String tokenid, final int page, final int rows, final String logtype, final String accountId) {
		// logType is always appended, and a null logType becomes the text null. accountId is added
		// only when it is both non-null and non-empty, which is stricter than the null-only checks
		// in toGetPersonalInfo.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/loglist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				sb.append("&logType=");
				sb.append(logtype);
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				if (accountId != null && accountId.length() > 0) {
					sb.append("&accountId=");
					sb.append(accountId);
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				// Shares MSG_LOG_LIST with toGetCollectionLogCollectlist.
				msg.what = MessageContants.MSG_LOG_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Pages through the entries of the one log named by logId, replying with MSG_DETAIL_LOG_LIST.
	 * logId is appended unconditionally, so a null logId is sent as the text null.
	 */
	public void toGetDivingTourismLogDetaillist(final Handler handler, final String tokenid, final int page, final int rows, final String logId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/logDetailList");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				sb.append("&logId=");
				sb.append(logId);
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_DETAIL_LOG_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * logId and sumary are posted only when they contain something other than whitespace, so a
	 * summary of three spaces is dropped. The file test checks only length, so any non-empty path
	 * is attached, as a single File under imageFiles.
	 */
	public void toAddDivingTourismLogDetail(final Handler handler, final String tokenId, final String logId, final String sumary, final String logPageFile) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.app-server.example/api/apiLogController/addLogDetail";
				Map<String, String> params = new HashMap<String, String>();
				if (logId != null && logId.trim().length() > 0) {
					params.put("logId", logId);
				}
				
				if (sumary != null && sumary.trim().length() > 0) {
					params.put("sumary", sumary);
				}
				
				// The token is put in the map unconditionally, after the optional fields; HashMap
				// does not keep insertion order anyway.
				params.put("tokenId", tokenId);
				
				Map<String, File> files = new HashMap<String, File>();
				if (logPageFile != null && logPageFile.length() > 0) {
					files.put("imageFiles", new File(logPageFile));
				}
				// The error default plus the finally block guarantee one MSG_DETAIL_ADD_LOG reply
				// per call, including when the upload throws.
				String result = "error";
				try {
					result = HttpSession.getPostResult(url, params, files);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.getMessage());
				} finally {
					Message msg = new Message();
					msg.what = MessageContants.MSG_DETAIL_ADD_LOG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取收藏的日记列表
	 */
	public void toGetCollectionLogCollectlist(final Handler handler, final String tokenid, final int page, final int rows, final String logtype) {
		// Differs from toGetLogCollectlist in its endpoint (the log collect list) and in having no
		// accountId. Both reply with MSG_LOG_LIST, so a Handler that uses both must remember which
		// one it last requested.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/collectlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				sb.append("&logType=");
				sb.append(logtype);
				sb.append("&page=");
				sb.append(page);
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_LOG_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 退出登陆
	 */
	public void toLogout(final Handler handler, final String tokenid) {
		// Token-only GET replying with MSG_LOGOUT. Nothing in this class changes, because it holds
		// no token or session of its own.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAccountController/logout");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_LOGOUT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 日记详情
	 */
	public void toLogDetails(final Handler handler, final String tokenid, final String keyid) {
		// keyid is sent under the parameter name id, and the reply arrives as MSG_LOG_DETAILS.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/logDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				sb.append("&id=");
				sb.append(keyid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_LOG_DETAILS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 增加潜水电子日记
	 */
	public void toAddElectronicLog(final Handler handler, final String tokenid, final ElectronicLog eLog) {
		// Builds a multipart POST from an ElectronicLog in which every field is optional. Each
		// non-null getter value is copied under its server parameter name and null values are
		// skipped, with two exceptions: logType falls back to a fixed code, and the comment is
		// sent as sumary.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "http://www.app-server.example/api/apiLogController/addElectronLog";
				Map<String, String> params = new HashMap<String, String>();
				if (eLog.getId() != null) {
					params.put("id", eLog.getId());
				}
				
				// Besides logType, the token is the only parameter present on every request.
				params.put("tokenId", tokenid);
				
				if (eLog.getDiveDateStr() != null) {
					params.put("diveDateStr", eLog.getDiveDateStr());
				}
				
				if (eLog.getDiveAddress() != null) {
					params.put("diveAddress", eLog.getDiveAddress());
				}
				
				if (eLog.getDiveHeight() != null) {
					params.put("diveHeight", eLog.getDiveHeight());
				}
				
				if (eLog.getDiveType() != null) {
					params.put("diveType", eLog.getDiveType());
				}
				
				if (eLog.getGasEnd() != null) {
					params.put("gasEnd", eLog.getGasEnd());
				}
				
				if (eLog.getGasStart() != null) {
					params.put("gasStart", eLog.getGasStart());
				}
				
				if (eLog.getHighGas() != null) {
					params.put("highGas", eLog.getHighGas());
				}
				
				if (eLog.getInTimeStr() != null) {
					params.put("inTimeStr", eLog.getInTimeStr());
				}
				
				// When the log has no type, the fixed code LT01 is posted, so the request always
				// contains a logType.
				if (eLog.getLogType() != null) {
					params.put("logType", eLog.getLogType());
				} else {
					params.put("logType", "LT01");
				}
				
				if (eLog.getOutTimeStr() != null) {
					params.put("outTimeStr", eLog.getOutTimeStr());
				}
				
				if (eLog.getSeeing() != null) {
					params.put("seeing", eLog.getSeeing());
				}
				
				if (eLog.getWaterTemperature() != null) {
					params.put("waterTemperature", eLog.getWaterTemperature());
				}
				
				if (eLog.getWeather() != null) {
					params.put("weather", eLog.getWeather());
				}
				
				if (eLog.getWeatherTemperature() != null) {
					params.put("weatherTemperature", eLog.getWeatherTemperature());
				}
				
				if (eLog.getWindPower() != null) {
					params.put("windPower", eLog.getWindPower());
				}
				
				// getComment maps to the parameter name sumary, the same name addPageLog and
				// toAddDivingTourismLogDetail use.
				if (eLog.getComment() != null) {
					params.put("sumary", eLog.getComment());
				}
				
				// The image paths become one list under imageFiles, in the same order, so [a.jpg,
				// b.jpg] yields two File parts. With no images the map stays null rather than
				// empty, and getPostResults receives null.
				List<String> images = eLog.getImages();
				Map<String, List<File>> files = null;
				if (images != null && images.size() > 0) {
					files = new HashMap<String, List<File>>();
					List<File> fileList = new ArrayList<File>();
					for (int i = 0; i < images.size(); i++) {
						fileList.add(new File(images.get(i)));
					}
					files.put("imageFiles", fileList);
				}
				String result = "error";
				try {
					// The plural getPostResults is used because this request carries a list of
					// files per part name. The singular getPostResult used elsewhere takes one
					// File per name.
					result = HttpSession.getPostResults(url, params, files);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.getMessage());
				} finally {
					// Sent from finally, so MSG_LOG_ADD_ELECTRONIC arrives once per call, carrying
					// error if the upload threw.
					Message msg = new Message();
					msg.what = MessageContants.MSG_LOG_ADD_ELECTRONIC;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Removes one image from a log. id names the log and imagePath the image, and both are
	 * appended without encoding, so the caller must encode a path that contains spaces or
	 * ampersands.
	 */
	public void toDeleteLogImg(final Handler handler, final String tokenid, final String id, final String imagePath) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/deleteLogImage");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				sb.append("&id=");
				sb.append(id);
				sb.append("&imagePath=");
				sb.append(imagePath);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_DELETE_LOG_IMG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Posts to the addPaperLog endpoint. id and sumary are sent only when non-blank after
	 * trimming, logType is always the fixed code LT02, and a non-empty page path is attached under
	 * fileSrcFile.
	 */
	public void addPageLog(final Handler handler, final String tokenId, final String id, final String sumary, final String logPageFile) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.app-server.example/api/apiLogController/addPaperLog";
				Map<String, String> params = new HashMap<String, String>();
				if (id != null && id.trim().length() > 0) {
					params.put("id", id);
				}
				
				if (sumary != null && sumary.trim().length() > 0) {
					params.put("sumary", sumary);
				}
				
				params.put("tokenId", tokenId);
				params.put("logType", "LT02");
				
				Map<String, File> files = new HashMap<String, File>();
				if (logPageFile != null && logPageFile.length() > 0) {
					files.put("fileSrcFile", new File(logPageFile));
				}
				
				// error is the reply when the upload throws, and finally still posts it.
				String result = "error";
				try {
					result = HttpSession.getPostResult(url, params, files);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.getMessage());
				} finally {
					Message msg = new Message();
					// The reply code is the literal 25 rather than a MessageContants field, so the
					// receiving Handler must match that number.
					msg.what = 25;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取首页数据
	 */
	public void toGetHomePage(final Handler handler, final String tokenid) {
		// Token-only GET for the home page, replying with MSG_HOME_PAGE.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiHomeController/homePage");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_HOME_PAGE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取装备热门列表
	 */
	public void toGetEquipHotlist(final Handler handler, final String tokenid, final int page, final int rows) {
		// Paged, unlike toGetHotShip and toGetHotActivityList, which send only the token. Replies
		// with MSG_EQUIP_HOT_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiEquipController/hotlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_EQUIP_HOT_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取设备类型
	 */
	public void toGetEquipType(final Handler handler, final String tokenid) {
		
		// Delegates to the shared lookup with dataType ET, so the request shape and threading are
		// those of toGetBaseData.
		toGetBaseData(handler, tokenid, "ET", MessageContants.MSG_EQUIP_TYPE);
	}
	
	/**
	 * 获取设备品牌
	 */
	public void toGetEquipBrand(final Handler handler, final String tokenid) {
		// Same lookup with dataType EB. Its reply code, MSG_EQUIP_BRAND, keeps it apart from the
		// type lookup when one Handler requests both.
		toGetBaseData(handler, tokenid, "EB", MessageContants.MSG_EQUIP_BRAND);
	}
	
	/**
	 * 获取设备类型列表
	 */
	public void toGetEquipTypelist(final Handler handler, final String tokenid, final String equipType, final int page, final int rows) {
		// equipType is appended last and unencoded, and a null type is sent as the text null.
		// Replies with MSG_EQUIP_TYPE_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiEquipController/typelist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				sb.append("&equipType=");
				sb.append(equipType);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_EQUIP_TYPE_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取设备品牌列表
	 */
	public void toGetEquipBrandlist(final Handler handler, final String tokenid, final String equipBrand, final int page, final int rows) {
		// Mirrors toGetEquipTypelist but filters by equipBrand, replying with
		// MSG_EQUIP_BRAND_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiEquipController/brandlist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				sb.append("&equipBrand=");
				sb.append(equipBrand);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_EQUIP_BRAND_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取装备详情
	 */
	public void toGetEquipDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single equipment item by id, replying with MSG_EQUIP_DETAILS_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiEquipController/getEquipDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_EQUIP_DETAILS_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取潜点区域列表
	 */
	public void toGetAddressArea(final Handler handler, final String tokenid, final String area, final int page, final int rows) {
		// area is always appended, unlike toGetStoreList, where a null area is left out.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAddressController/arealist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				sb.append("&area=");
				sb.append(area);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ADDRESS_AREA_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取潜点特色列表
	 */
	public void toGetAddressFeature(final Handler handler, final String tokenid, final String feature, final int page, final int rows) {
		// Filters dive addresses by feature, which is appended after paging, and replies with
		// MSG_ADDRESS_FEATURE_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAddressController/featurelist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				sb.append("&feature=");
				sb.append(feature);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ADDRESS_FEATURE_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取潜点详情
	 */
	public void toGetAddressDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single dive address by id, replying with MSG_ADDRESS_DETAIL.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAddressController/getAddressDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ADDRESS_DETAIL;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取度假村列表
	 */
	public void toGetStoreList(final Handler handler, final String tokenid, final String area, final int page, final int rows) {
		// area is optional here: a null area leaves the parameter out, so the request carries only
		// the token and paging.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiStoreController/storelist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				if (area != null) {
					sb.append("&area=");
					sb.append(area);
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_STORE_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取度假村列表--热门
	 */
	public void toGetHotStoreList(final Handler handler, final String tokenid, final String area, final int page, final int rows) {
		// Replies with MSG_STORE_LIST, the same code as toGetStoreList, so the Handler handles hot
		// and normal results alike unless it tracks which one it asked for.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiStoreController/storelist_hot");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				if (area != null) {
					sb.append("&area=");
					sb.append(area);
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_STORE_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取度假村信息
	 */
	public void toGetStoreDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single store by id, replying with MSG_STORE_DETAILS.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiStoreController/getStoreDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_STORE_DETAILS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取活动列表
	 */
	public void toGetActivityList(final Handler handler, final String tokenid, final int page, final int rows) {
		// Paged activity list with no filter parameters, replying with MSG_ACTIVITY_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/activityList");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTIVITY_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取热门活动列表
	 */
	public void toGetHotActivityList(final Handler handler, final String tokenid) {
		// Token-only hot activity list with no paging, replying with MSG_HOT_ACTIVITY_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/activity_hot");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_HOT_ACTIVITY_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取活动详情
	 */
	public void toGetActivityDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single activity by id, replying with MSG_ACTIVITY_DETAIL.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/getActivityDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTIVITY_DETAIL;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 活动添加评论
	 */
	public void toGetActivityComments(final Handler handler, final String tokenid, final String activityId, final String pid, final String comment) {
		// Despite its name, this submits a comment through a GET. activityId is always appended,
		// and pid only when non-null. The comment text is URL-encoded; a null comment throws on
		// the worker thread, so no MSG_COMMENT arrives.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/addComment");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&activityId=");
				sb.append(activityId);
				
				if (pid != null) {
					sb.append("&pid=");
					sb.append(pid);
				}
				
				sb.append("&comment=");
				sb.append(URLEncoder.encode(comment));
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COMMENT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 视频教程添加评论
	 */
	public void toGetDivingVideoComments(final Handler handler, final String tokenid, final String courseId, final String pid, final String comment) {
		// Same pattern as the activity comment, keyed by courseId. It shares MSG_COMMENT with the
		// other two comment methods, so concurrent comments on different targets look the same to
		// the Handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiCourseController/addComment");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&courseId=");
				sb.append(courseId);
				
				if (pid != null) {
					sb.append("&pid=");
					sb.append(pid);
				}
				
				sb.append("&comment=");
				sb.append(URLEncoder.encode(comment));
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COMMENT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 日记添加评论
	 */
	public void toGetDivingLogComments(final Handler handler, final String tokenid, final String logId, final String pid, final String comment) {
		// Same comment pattern, keyed by logId, with pid added only when non-null.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/addComment");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&logId=");
				sb.append(logId);
				
				if (pid != null) {
					sb.append("&pid=");
					sb.append(pid);
				}
				
				sb.append("&comment=");
				sb.append(URLEncoder.encode(comment));
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COMMENT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 活动申请报名
	 */
	public void toGetActivityApply(final Handler handler, final String tokenid, final String activityId, final String remark) {
		// remark is URL-encoded and must not be null; a null remark throws before the request is
		// made. An empty string applies with no remark, because it encodes to nothing and gives
		// remark= with no value.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/apply");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&activityId=");
				sb.append(activityId);
				
				sb.append("&remark=");
				sb.append(URLEncoder.encode(remark));
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTIVITY_APPLY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 活动取消报名
	 */
	public void toGetActivityCancelApply(final Handler handler, final String tokenid, final String activityId) {
		// Sends only the token and activityId, replying with MSG_ACTIVITY_CANCEL_APPLY.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiActivityController/unapply");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&activityId=");
				sb.append(activityId);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTIVITY_CANCEL_APPLY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取旅游列表
	 */
	public void toGetTravelArea(final Handler handler, final String tokenid, final String area, final int page, final int rows) {
		// The area argument is sent under the parameter name areaName, and only when non-null.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/travellist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				if (area != null) {
					sb.append("&areaName=");
					sb.append(area);
				}
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_TRAVEL_AREA;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取旅游特色列表
	 */
	public void toGetTravelFeature(final Handler handler, final String tokenid, final String feature, final int page, final int rows) {
		// feature is always appended, before the paging parameters, and a null feature becomes the
		// text null.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/featurelist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&feature=");
				sb.append(feature);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_TRAVEL_FEATURE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取旅游详情
	 */
	public void toGetTravelDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single travel item by id, replying with MSG_TRAVEL_DETAIL.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/getTravelDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_TRAVEL_DETAIL;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取潜水教程列表
	 */
	public void toGetCourseList(final Handler handler, final String tokenid, final String courseType, final int page, final int rows) {
		// courseType is optional and left out when null. The reply shares MSG_COURSE_LIST with
		// toGetVideoCollectlist.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiCourseController/courselist");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				if (courseType != null) {
					sb.append("&courseType=");
					sb.append(courseType);
				}
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COURSE_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取潜水教程详情
	 */
	public void toGetCourseDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single course by id, replying with MSG_COURSE_DETAIL.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiCourseController/getCourseDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_COURSE_DETAIL;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 操作添加收藏
	 */
	public void toActionAddCollection(final Handler handler, final String tokenid, final String id, final String businessType) {
		// The target is identified by the pair id and businessType, both appended as given. The
		// cancel and praise methods below take the same pair.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiPointController/addCollect");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				sb.append("&businessType=");
				sb.append(businessType);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTION_ADD_COLLECTION;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 操作取消收藏
	 */
	public void toActionCancelCollection(final Handler handler, final String tokenid, final String id, final String businessType) {
		// Uses the same id and businessType pair as toActionAddCollection, replying with
		// MSG_ACTION_CANCEL_COLLECTION.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiPointController/cancelCollect");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				sb.append("&businessType=");
				sb.append(businessType);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTION_CANCEL_COLLECTION;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 操作添加点赞
	 */
	public void toActionAddPraise(final Handler handler, final String tokenid, final String id, final String businessType) {
		// Uses the same pair, replying with MSG_ACTION_ADD_PRAISE. Each of the four actions has
		// its own reply code, so one Handler can route them all.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiPointController/addPraise");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				sb.append("&businessType=");
				sb.append(businessType);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTION_ADD_PRAISE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 操作取消点赞
	 */
	public void toActionCancelPraise(final Handler handler, final String tokenid, final String id, final String businessType) {
		// Uses the same pair, replying with MSG_ACTION_CANCEL_PARISE.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiPointController/cancelPraise");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				sb.append("&businessType=");
				sb.append(businessType);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ACTION_CANCEL_PARISE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取订单数量
	 */
	public void toGetHomeOrderNumber(final Handler handler, final String tokenid) {
		// Token-only GET replying with MSG_ORDER_ALL_NUMBER.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/getOrderNumber");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_ALL_NUMBER;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取购物车列表
	 */
	public void toGetCheckCartList(final Handler handler, final String tokenid) {
		// Token-only GET for the cart contents, replying with MSG_ORDER_CART_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/shopCartList");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_CART_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 添加购物车
	 */
	public void toGetAddCart(final Handler handler, final String tokenid, final String businessId,
			final String businessType, final String price, final String colorCode,
			final String sizeCode, final String number) {
		// businessId, businessType and price are always sent. colorCode and sizeCode go out under
		// the names goodsColor and goodsSize, and together with number they are sent only when
		// non-null. price and number are strings, so text such as 12.50 is passed exactly as
		// given.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/addShopCart");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&businessId=");
				sb.append(businessId);
				
				sb.append("&businessType=");
				sb.append(businessType);
				
				sb.append("&price=");
				sb.append(price);
				
				if (colorCode != null) {
					sb.append("&goodsColor=");
					sb.append(colorCode);
				}
				
				if (sizeCode != null) {
					sb.append("&goodsSize=");
					sb.append(sizeCode);
				}
				
				
				if (number != null) {
					sb.append("&number=");
					sb.append(number);
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_ADD_CART;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 修改购物车商品数量
	 */
	public void toGetModifyNumber(final Handler handler, final String tokenid, final String id, final String number) {
		// number is a string appended without conversion, so 3 gives &number=3. Both id and number
		// are always sent.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/editNumber");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				sb.append("&number=");
				sb.append(number);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_EDIT_NUMBER;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 删除商品
	 */
	public void toGetDelCart(final Handler handler, final String tokenid, final String id) {
		// Sends the token and one id, replying with MSG_ORDER_DEL_CART.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/delShopCart");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_DEL_CART;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取订单列表
	 */
	public void toGetOrderList(final Handler handler, final String tokenid, final String orderStatus, final int page, final int rows) {
		// orderStatus is always appended, so a null status is sent as the text null rather than
		// being left out.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/orderList");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&orderStatus=");
				sb.append(orderStatus);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取订单详情
	 */
	public void toGetOrderDetail(final Handler handler, final String tokenid, final String id) {
		// Fetches a single order by id, replying with MSG_ORDER_DETAILS.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/getOrderDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_DETAILS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 购物车生成订单
	 */
	public void toGetOrderCreate(final Handler handler, final String tokenid, final String cardIds) {
		// cardIds is passed through unchanged as one parameter, so any joining of several ids must
		// be done by the caller before this call.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/createOrder");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&cardIds=");
				sb.append(cardIds);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_CREATE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 支付回调成功
	 */
	public void toGetOrderCallBackSuccess(final Handler handler, final String tokenid, final String id,
			final String address, final String expressName, final String expressNo,
			final String payWay, final String remark) {
		// All six fields after the token are appended unconditionally and without encoding,
		// including address and remark. The caller must encode any free text, and a null field
		// arrives as the text null.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/paySuccess");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				sb.append("&address=");
				sb.append(address);
				
				sb.append("&expressName=");
				sb.append(expressName);
				
				sb.append("&expressNo=");
				sb.append(expressNo);
				
				sb.append("&payWay=");
				sb.append(payWay);
				
				sb.append("&remark=");
				sb.append(remark);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_PAY_SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 订单取消
	 */
	public void toGetOrderCancel(final Handler handler, final String tokenid, final String id) {
		// Sends the token and the order id, replying with MSG_ORDER_CANCEL.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiOrderController/cancelOrder");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ORDER_CANCEL;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 获取目的地
	 */
	public void toGetDestination(final Handler handler, final String tokenid) {
		// Lookup with dataType AR, replying with MSG_AR.
		toGetBaseData(handler, tokenid, "AR", MessageContants.MSG_AR);
	}
	
	/**
	 * 获取旅游类型
	 */
	public void toGetTourismType(final Handler handler, final String tokenid) {
		// Lookup with dataType TT, replying with MSG_TOURISM_FEATURE.
		toGetBaseData(handler, tokenid, "TT", MessageContants.MSG_TOURISM_FEATURE);
	}
	
	/**
	 * 获取潜点类型
	 */
	public void toGetAddressType(final Handler handler, final String tokenid) {
		// Lookup with dataType FT, replying with MSG_ADDRESS_FEATURE.
		toGetBaseData(handler, tokenid, "FT", MessageContants.MSG_ADDRESS_FEATURE);
	}
	
	/**
	 * 获取大洲
	 */
	public void toGetContinent(final Handler handler, final String tokenid) {
		// Lookup with dataType AD, replying with MSG_CONTINENT_AD.
		toGetBaseData(handler, tokenid, "AD", MessageContants.MSG_CONTINENT_AD);
	}
	
	/**
	 * 获取性别
	 */
	public void toGetSex(final Handler handler, final String tokenid) {
		// Lookup with dataType SX, replying with MSG_SEX.
		toGetBaseData(handler, tokenid, "SX", MessageContants.MSG_SEX);
	}
	
	/**
	 * 获取潜水等级
	 */
	public void toGetDivingRank(final Handler handler, final String tokenid) {
		// Lookup with dataType LV and no pid, replying with MSG_DIVING_RANK.
		toGetBaseData(handler, tokenid, "LV", MessageContants.MSG_DIVING_RANK);
	}
	
	/**
	 * 获取认证机构
	 */
	public void toGetAuthenticateOrganization(final Handler handler, final String tokenid) {
		// Lookup with dataType OC, replying with MSG_AUTHENTICATE_ORGANIZATION.
		toGetBaseData(handler, tokenid, "OC", MessageContants.MSG_AUTHENTICATE_ORGANIZATION);
	}
	
	/**
	 * 获取认证机构级别
	 */
	public void toGetAuthenticateOrganizationLV(final Handler handler, final String pid, final String tokenid) {
		// The arguments here come in the order handler, pid, tokenid, unlike the other lookups. It
		// uses the pid overload with dataType LV and reuses MSG_DIVING_RANK, the code
		// toGetDivingRank also sends, so the Handler cannot tell the two replies apart by what.
		toGetBaseData(handler, tokenid, "LV", pid, MessageContants.MSG_DIVING_RANK);
	}
	
	/**
	 * 获取潜水类型
	 */
	public void toGetDivingType(final Handler handler, final String tokenid) {
		// Lookup with dataType DT, replying with MSG_DIVING_TYPE.
		toGetBaseData(handler, tokenid, "DT", MessageContants.MSG_DIVING_TYPE);
	}
	
	/**
	 * 获取审核状态
	 */
	public void toGetApprovalState(final Handler handler, final String tokenid) {
		// Lookup with dataType AS, replying with MSG_APPROVAL_STATE.
		toGetBaseData(handler, tokenid, "AS", MessageContants.MSG_APPROVAL_STATE);
	}
	
	/**
	 * 获取天气
	 */
	public void toGetWeather(final Handler handler, final String tokenid) {
		// Lookup with dataType WT, replying with MSG_WEATHER.
		toGetBaseData(handler, tokenid, "WT", MessageContants.MSG_WEATHER);
	}
	
	/**
	 * 获取日记类型
	 */
	public void toGetLogType(final Handler handler, final String tokenid) {
		// Lookup with dataType LT, replying with MSG_LOG_TYPE.
		toGetBaseData(handler, tokenid, "LT", MessageContants.MSG_LOG_TYPE);
	}
	
	/**
	 * 获取商户状态
	 */
	public void toGetBusinessState(final Handler handler, final String tokenid) {
		// Lookup with dataType ST, replying with MSG_BUSINESS_STATE.
		toGetBaseData(handler, tokenid, "ST", MessageContants.MSG_BUSINESS_STATE);
	}
	
	/**
	 * 获取商户类型
	 */
	public void toGetBusinessType(final Handler handler, final String tokenid) {
		// Lookup with dataType BT, replying with MSG_BUSINESS_TYPE.
		toGetBaseData(handler, tokenid, "BT", MessageContants.MSG_BUSINESS_TYPE);
	}
	
	/**
	 * 获取视频类型
	 */
	public void toGetVideoType(final Handler handler, final String tokenid) {
		// Lookup with dataType VT, replying with MSG_VIDEO_TYPE.
		toGetBaseData(handler, tokenid, "VT", MessageContants.MSG_VIDEO_TYPE);
	}
	
	/**
	 * Lookup with dataType OS, replying with MSG_ORDER_STATE.
	 */
	public void toGetOrderState(final Handler handler, final String tokenid) {
		toGetBaseData(handler, tokenid, "OS", MessageContants.MSG_ORDER_STATE);
	}
	
	/**
	 * Lookup with dataType PS, replying with MSG_PAY_STATE.
	 */
	public void toGetPayState(final Handler handler, final String tokenid) {
		toGetBaseData(handler, tokenid, "PS", MessageContants.MSG_PAY_STATE);
	}
	
	/**
	 * Lookup with dataType SS, replying with MSG_SHIP_STATE.
	 */
	public void toGetShipState(final Handler handler, final String tokenid) {
		toGetBaseData(handler, tokenid, "SS", MessageContants.MSG_SHIP_STATE);
	}
	
	/**
	 * search 搜索装备列表
	 */
	public void toSearchEquipList(final Handler handler, final String tokenid, final String equipName, final int page, final int rows) {
		// equipName is URL-encoded, so free text with spaces becomes, for example, water+proof. A
		// null name throws on the worker thread before any request is made, and no
		// MSG_EQUIP_SEARCH follows.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiEquipController/search");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&equipName=");
				sb.append(URLEncoder.encode(equipName));
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_EQUIP_SEARCH;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 搜索旅游列表
	 */
	public void toSearchTourismList(final Handler handler, final String tokenid, final String name, final int page, final int rows) {
		// Same search pattern keyed by name, with the same rule that a null name throws. Replies
		// with MSG_TOURISM_SEARCH.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiTravelController/search");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&name=");
				sb.append(URLEncoder.encode(name));
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_TOURISM_SEARCH;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 搜索潜点列表
	 */
	public void toSearchAddressList(final Handler handler, final String tokenid, final String name, final int page, final int rows) {
		// Same search pattern against the address controller, replying with MSG_ADDRESS_SEARCH.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAddressController/search");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&name=");
				sb.append(URLEncoder.encode(name));
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_ADDRESS_SEARCH;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 搜索度假村列表
	 */
	public void toSearchResortList(final Handler handler, final String tokenid, final String name, final int page, final int rows) {
		// Same search pattern against the store controller, replying with MSG_RESORT_SEARCH.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiStoreController/search");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&name=");
				sb.append(URLEncoder.encode(name));
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_RESORT_SEARCH;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 搜索教程列表
	 */
	public void toSearchStudyList(final Handler handler, final String tokenid, final String title, final int page, final int rows) {
		// Same search pattern, but the encoded term is sent as title. Replies with
		// MSG_STUDY_SEARCH.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiCourseController/search");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&title=");
				sb.append(URLEncoder.encode(title));
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_STUDY_SEARCH;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 用户列表
	 */
	public static void toSearchIMuser(final Handler handler, final String tokenid, final String searchValue, final boolean isblur) {
		// Static, so it is called on the class without getInstance. searchValue is URL-encoded.
		// When isblur is false, searchType=1 is appended; when it is true, no searchType is sent
		// at all.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.app-server.example/api/apiChatController/search";
				StringBuffer sb = new StringBuffer();
				sb.append(url);
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&searchValue=");
				sb.append(URLEncoder.encode(searchValue));
				if (!isblur) {
					sb.append("&searchType=1");
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_IM_USER_SEARCH;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 好友用户列表
	 */
	public static void toSearchIMuserList(final Handler handler, final String tokenid, final String accountIds) {
		// Static. accountIds is appended unencoded as one value, and the reply arrives as
		// MSG_IM_USER_SEARCH_LIST.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.app-server.example/api/apiChatController/friendList";
				StringBuffer sb = new StringBuffer();
				sb.append(url);
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&accountIds=");
				sb.append(accountIds);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_IM_USER_SEARCH_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * search 附近用户列表
	 */
	public static void toSearchIMNearuserList(final Handler handler, final String tokenid, final double longitude, final double latitude, final int page, final int rows) {
		// Static. The coordinates are doubles written with Double.toString, so 121.47 and 31.23
		// give &longitude=121.47&latitude=31.23. Longitude comes before latitude in both the
		// argument list and the query.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.app-server.example/api/apiChatController/nearbyList";
				StringBuffer sb = new StringBuffer();
				sb.append(url);
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&longitude=");
				sb.append(longitude);
				
				sb.append("&latitude=");
				sb.append(latitude);
				
				sb.append("&page=");
				sb.append(page);
				
				sb.append("&rows=");
				sb.append(rows);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_IM_USER_SEARCH_NEAR_LIST;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * realname, mobile and address are URL-encoded and must be non-null, or the worker throws
	 * before the request. businessId and businessType are sent as given. Replies with MSG_AUDIT.
	 */
	public void toAuditPersonInfo(final Handler handler, final String tokenid,
			final String businessId, final String businessType,
			final String realname, final String mobile, final String address) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiAuditController/add_audit");
				sb.append("?");
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&businessId=");
				sb.append(businessId);
				
				sb.append("&businessType=");
				sb.append(businessType);
				
				sb.append("&realname=");
				sb.append(URLEncoder.encode(realname));
				
				sb.append("&mobile=");
				sb.append(URLEncoder.encode(mobile));
				
				sb.append("&address=");
				sb.append(URLEncoder.encode(address));
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_AUDIT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Static. versionNo is optional and left out when null, and the reply arrives as MSG_APP_INFO.
	 */
	public static void toGetAPPInfo(final Handler handler, final String tokenid, final String versionNo) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiCommon/checkUpdate");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				if (versionNo != null) {
					sb.append("&versionNo=");
					sb.append(versionNo);
				}
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_APP_INFO;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * 第三方登录
	 */
	public void third_Login(final Handler handler, final String userName, final String nickname, final String icon, final String channel) {
		// No token is sent. The four fields are appended raw, unlike the encoded free text
		// elsewhere, and the reply reuses MSG_LOGIN, so one Handler branch receives both kinds of
		// login result.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.app-server.example/api/apiAccountController/thirdparty_login";
				StringBuffer sb = new StringBuffer();
				sb.append(url);
				sb.append("?");
				
				sb.append("userName=");
				sb.append(userName);
				
				sb.append("&nickname=");
				sb.append(nickname);
				
				sb.append("&icon=");
				sb.append(icon);
				
				sb.append("&channel=");
				sb.append(channel);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_LOGIN;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	
	/**
	 * Static. Deletes one log entry by id, replying with MSG_DELETE_DETAIL_LOG.
	 */
	public static void deleteDetailLog(final Handler handler, final String tokenid, final String id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/delLogDetail");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_DELETE_DETAIL_LOG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Static. Deletes a whole log by id, replying with MSG_DELETE_LOG, which keeps it apart from
	 * the entry-level deleteDetailLog.
	 */
	public static void deleteLog(final Handler handler, final String tokenid, final String id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append("http://www.app-server.example/api/apiLogController/delLog");
				sb.append("?");
				
				sb.append("tokenId=");
				sb.append(tokenid);
				
				sb.append("&id=");
				sb.append(id);
				
				String result = HttpManager.httpGet(sb.toString());
				
				Message msg = new Message();
				msg.what = MessageContants.MSG_DELETE_LOG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
}
