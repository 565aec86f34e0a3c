/*
 * Integer codes for android.os.Message.what, one per kind of server request or lookup, so that a
 * Handler can tell replies apart in a switch. VideoTravelFragment's handler, for example, matches
 * MSG_COURSE_LIST (56) and takes msg.obj as the reply string. The values are not in declaration
 * order and leave gaps, but no two constants share a value. As compile-time int constants they can
 * serve as case labels, and they are copied into the classes that use them.
 */
package com.caltarel.diving.net;

/**
 * The values fall in runs of up to ten that begin at multiples of 16 (1–9, 16–25, 32–41, 48–57,
 * 64–73, 80–89, 96–105, 112–121, 128–137, 144), plus 401, 785 and 833 outside those runs. A new
 * code must use a value not already listed here. The compiler rejects a clash only when both
 * values appear as case labels in the same switch; otherwise, two requests that reply through one
 * Handler could not be told apart.
 */
public class MessageContants {
    /**
     * 登录
     */
    public static final int MSG_LOGIN = 1;
    /**
     * 注册
     */
    public static final int MSG_REGISTER = 2;
    /**
     * 更新密码
     */
    public static final int MSG_UPDATE_PASS = 3;
    /**
     * 个人中心
     */
    public static final int MSG_PERSONAL_HOME = 4;
    /**
     * 获取个人信息
     */
    public static final int MSG_PERSONAL_INFO = 5;
    /**
     * 个人信息修改
     */
    public static final int MSG_UPDATE_PERSONAL_INFO = 6;
    /**
     * 个人头像修改
     */
    public static final int MSG_UPDATE_HEADER_INFO = 7;
    /**
     * 获取证书列表
     */
    public static final int MSG_CERTIFICATE_INFO = 8;
    /**
     * 修改证书状态
     */
    public static final int MSG_UPATE_CERTIFICATE_INFO = 9;
    /**
     * 收藏首页数据
     */
    public static final int MSG_COLLECT_HOME_INFO = 16;
    /**
     * 收藏中的潜点列表
     */
    public static final int MSG_COLLECT_ADDRESS_LIST = 18;
    /**
     * 收藏中的旅游列表
     */
    public static final int MSG_COLLECT_TRVALL_LIST = 17;
    /**
     * 收藏中的装备
     */
    public static final int MSG_COLLECT_EQUIP_LIST = 19;
    /**
     * 收藏中的活动
     */
    public static final int MSG_COLLECT_ACTIVITY_LIST = 20;
    /**
     * 潜水日志列表
     */
    public static final int MSG_LOG_LIST = 21;
    /**
     * 退出登录
     */
    public static final int MSG_LOGOUT = 22;
    /**
     * 日志详情
     */
    public static final int MSG_LOG_DETAILS = 23;
    /**
     * 添加电子版日志
     */
    public static final int MSG_LOG_ADD_ELECTRONIC = 24;
    /**
     * 获取首页
     */
    public static final int MSG_HOME_PAGE = 25;
    /**
     * 轨迹/线路(旅游) 推荐
     */
    public static final int MSG_TRAVEL_FEATURE = 54;
    /**
     * 旅游区域
     */
    public static final int MSG_TRAVEL_AREA = 53;
    /**
     * 活动详情
     */
    public static final int MSG_ACTIVITY_DETAIL = 50;

    /**
     * 活动评论
     */
    public static final int MSG_COMMENT = 51;
    /**
     * 活动报名
     */
    public static final int MSG_ACTIVITY_APPLY = 52;
    /**
     * 活动取消报名
     */
    public static final int MSG_ACTIVITY_CANCEL_APPLY = 833;
    /**
     * 活动列表
     */
    public static final int MSG_ACTIVITY_LIST = 49;
    /**
     * 装备店详情
     */
    public static final int MSG_STORE_DETAILS = 48;
    /**
     * 首页的热门潜点列表
     */
    public static final int MSG_ADDRESS_AREA_LIST = 38;
    /**
     * 附近潜点/推荐潜点列表
     */
    public static final int MSG_ADDRESS_FEATURE_LIST = 39;
    /**
     * 潜点详情
     */
    public static final int MSG_ADDRESS_DETAIL = 40;
    /**
     * 逛一逛的热门推荐
     */
    public static final int MSG_STORE_LIST = 41;
    /**
     * 旅游详情
     */
    public static final int MSG_TRAVEL_DETAIL = 55;
    /**
     * 课程列表
     */
    public static final int MSG_COURSE_LIST = 56;
    /**
     * 课程详情
     */
    public static final int MSG_COURSE_DETAIL = 57;
    /**
     * 装备品牌
     */
    public static final int MSG_EQUIP_BRAND_LIST = 36;
    /**
     * 装备类别
     */
    public static final int MSG_EQUIP_TYPE_LIST = 34;
    /**
     * 热门装备
     */
    public static final int MSG_EQUIP_HOT_LIST = 32;
    /**
     * 装备详情列表
     */
    public static final int MSG_EQUIP_DETAILS_LIST = 37;

    /**
     * 品牌
     */
    public static final int MSG_EQUIP_BRAND = 35;

    /**
     * 类别
     */
    public static final int MSG_EQUIP_TYPE = 33;
    /**
     * 视频等级
     */
    public static final int MSG_VIDEO_TYPE = 103;
    /**
     * 热门目的地
     */
    public static final int MSG_AR = 84;

    /**
     * 旅游区域
     */
    public static final int MSG_TOURISM_FEATURE = 85;
    /**
     * 潜点推荐
     */
    public static final int MSG_ADDRESS_FEATURE = 86;

    /**
     * 各大洲详情地址
     */
    public static final int MSG_CONTINENT_AD = 87;

    /**
     * 性别
     */
    public static final int MSG_SEX = 88;

    /**
     * 潜水等级
     */
    public static final int MSG_DIVING_RANK = 89;

    /**
     * 状态
     */
    public static final int MSG_APPROVAL_STATE = 98;

    /**
     * 天气
     */
    public static final int MSG_WEATHER = 99;
    /**
     * 日志类型
     */
    public static final int MSG_LOG_TYPE = 100;

    /**
     * 业务状态
     */
    public static final int MSG_BUSINESS_STATE = 101;
    /**
     * 业务类型
     */
    public static final int MSG_BUSINESS_TYPE = 102;

    /**
     * 订单状态
     */
    public static final int MSG_ORDER_STATE = 104;
    /**
     * 支付方式
     */
    public static final int MSG_PAY_STATE = 105;

    /**
     * 认证机构
     */
    public static final int MSG_AUTHENTICATE_ORGANIZATION = 96;

    /**
     * 潜水类型
     */
    public static final int MSG_DIVING_TYPE = 97;
    /**
     * 收藏
     */
    public static final int MSG_ACTION_ADD_COLLECTION = 64;
    /**
     * 取消收藏
     */
    public static final int MSG_ACTION_CANCEL_COLLECTION = 65;
    /**
     * 点赞
     */
    public static final int MSG_ACTION_ADD_PRAISE = 66;
    /**
     * 取消点赞
     */
    public static final int MSG_ACTION_CANCEL_PARISE = 67;
    /**
     * 订单(申请)数量
     */
    public static final int MSG_ORDER_ALL_NUMBER = 68;
    /**
     * 购物车列表
     */
    public static final int MSG_ORDER_CART_LIST = 69;
    /**
     * 添加购物车
     */
    public static final int MSG_ORDER_ADD_CART = 70;
    /**
     * 修改购物车商品数量
     */
    public static final int MSG_ORDER_EDIT_NUMBER = 71;
    /**
     * 删除购物车中的项目
     */
    public static final int MSG_ORDER_DEL_CART = 72;
    /**
     * 获取订单列表
     */
    public static final int MSG_ORDER_LIST = 73;
    /**
     * 创建订单
     */
    public static final int MSG_ORDER_CREATE = 81;
    /**
     * 获取订单详情
     */
    public static final int MSG_ORDER_DETAILS = 80;
    /**
     * 完成付款
     */
    public static final int MSG_ORDER_PAY_SUCCESS = 82;
    /**
     * 取消订单
     */
    public static final int MSG_ORDER_CANCEL = 83;

    /**
     * 获取验证码
     */
    public static final int MSG_GET_PASS = 115;
    /**
     * 获取区域
     */
    public static final int MSG_AREA_DATA = 114;
    /**
     * 获取国家
     */
    public static final int MSG_COUNTRY_DATA = 113;
    /**
     * 潜水认证状态
     */
    public static final int MSG_SHIP_STATE = 112;

    /**
     * 装备搜索
     */
    public static final int MSG_EQUIP_SEARCH = 116;

    /**
     * 旅游搜索
     */
    public static final int MSG_TOURISM_SEARCH = 117;

    /**
     * 潜点搜索
     */
    public static final int MSG_ADDRESS_SEARCH = 118;

    /**
     * 度假村搜索
     */
    public static final int MSG_RESORT_SEARCH = 119;

    /**
     * 课堂搜索
     */
    public static final int MSG_STUDY_SEARCH = 120;

    /**
     * IM添加好友搜索
     */
    public static final int MSG_IM_USER_SEARCH = 121;

    /**
     * IM好友列表
     */
    public static final int MSG_IM_USER_SEARCH_LIST = 128;

    /**
     * IM附近的人列表
     */
    public static final int MSG_IM_USER_SEARCH_NEAR_LIST = 129;

    /**
     * 旅游船上游
     */
    public static final int MSG_HOT_SHIP = 131;

    /**
     * 旅游船上游地区
     */
    public static final int MSG_SHIP_AREA = 130;

    /**
     * 添加鉴定项目申请
     */
    public static final int MSG_AUDIT = 132;

    /**
     * app信息
     */
    public static final int MSG_APP_INFO = 133;

    /**
     * iQiyi  视频
     */
    public static final int MSG_IQYI_VIDEO = 134;

    /**
     * 获取日志详情列表
     */
    public static final int MSG_DETAIL_LOG_LIST = 135;

    /**
     * 添加日志详情
     */
    public static final int MSG_DETAIL_ADD_LOG = 136;
    /**
     * 删除日志详情
     */
    public static final int MSG_DELETE_DETAIL_LOG = 137;

    /**
     * 删除潜水日志
     */
    public static final int MSG_DELETE_LOG = 144;

    /**
     * 删除日志图片
     */
    public static final int MSG_DELETE_LOG_IMG = 401;

    /**
     * 热门活动列表
     */
    public static final int MSG_HOT_ACTIVITY_LIST = 785;
}
