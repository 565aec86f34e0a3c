/*
 * Central table of the server endpoint URLs, held as public static final strings with no methods
 * and no state. Every endpoint except the video download entry is ROOT_WEB followed by a path of
 * the form /api/<controller>/<action>. The controllers include apiAccountController,
 * apiBaseDataController, apiHomeController, apiAddressController, apiTravelController,
 * apiEquipController, apiActivityController, apiCourseController, apiLogController,
 * apiPointController, apiOrderController, apiStoreController, apiAuditController and
 * apiChatController. Every value is a constant expression, so each string is fixed at compile
 * time, and any class that refers to one copies the text into its own compiled code.
 */
package com.caltarel.diving.net;

/**
 * Holds only static constants, so callers read them as API.NAME without creating an instance. Each
 * path string is sent exactly as written, and changing its text changes which server route is
 * requested. Paths whose style differs from their neighbours, such as thirdparty_login,
 * storelist_hot, travel_hot, activity_hot and add_audit, must be kept character for character
 * rather than brought into line with the camel-case ones. Some constants share an action name
 * under different controllers (collectlist, search, addComment, featurelist), so the controller
 * segment alone tells them apart.
 */
public class API {

    /**
     * Scheme and host with no trailing slash. Every derived path starts with a slash, so joining
     * the two gives exactly one separator between host and /api. Because the derived fields are
     * compile-time constants, Java copies their text into each class that uses them. Editing this
     * host therefore reaches those classes only when they are recompiled as well; a partial
     * rebuild would leave the old host in code compiled earlier.
     */
    public static final String ROOT_WEB = "https://www.api-server.example";

    /**
     * ROOT_WEB plus one slash. Within this class it is used only as API_DOWNLOAD_VIDEO, the only
     * entry that ends in a slash instead of a full path. Text appended to it must not begin with a
     * slash, or the URL gets a doubled separator, whereas every other constant here already
     * carries its complete path.
     */
    public static final String ROOT_WEB_DIVE = ROOT_WEB + "/";

    /**
     * 关于版本升级
     */
    public static final String API_APP_INFO = ROOT_WEB
            + "/api/apiCommon/checkUpdate";

    /**
     * 关于登录
     */
    public static final String API_LOGIN = ROOT_WEB
            + "/api/apiAccountController/login";
    /**
     * 注册帐号
     */
    public static final String API_REGISTER = ROOT_WEB
            + "/api/apiAccountController/register";
    /**
     * 重置密码
     */
    public static final String API_PASSWORD = ROOT_WEB
            + "/api/apiAccountController/updatePass";
    /**
     * 获取密码
     */
    public static final String API_GET_PASSWORD = ROOT_WEB
            + "/api/apiAccountController/sendPassword";
    /**
     * 退出登录
     */
    public static final String API_EXIT_LOGIN = ROOT_WEB
            + "/api/apiAccountController/logout";

    /**
     * 第三方登录
     */
    public static final String API_APP_THIRD_LOGIN = ROOT_WEB
            + "/api/apiAccountController/thirdparty_login";

    /**
     * 获取区域信息
     */
    public static final String API_AREA_DATA = ROOT_WEB
            + "/api/apiBaseDataController/area";

    /**
     * 获取国家信息
     */
    public static final String API_COUNTRY_DATA = ROOT_WEB
            + "/api/apiBaseDataController/country";

    /**
     * 获取获取基础数据
     */
    public static final String API_BASE_DATA = ROOT_WEB
            + "/api/apiBaseDataController/basedata";

    /**
     * 获取首页
     */
    public static final String API_HOME_PAGE = ROOT_WEB
            + "/api/apiHomeController/homePage";

    /**
     * 收藏首页统计
     */
    public static final String API_COLLECTION_HOME = ROOT_WEB
            + "/api/apiAccountController/collectHome";

    /**
     * 收藏中的潜点列表
     */
    public static final String API_COLLECTION_LIST = ROOT_WEB
            + "/api/apiAddressController/collectlist";

    /**
     * 收藏中的旅游列表
     */
    public static final String API_TRAVLL_COLLECTION_LIST = ROOT_WEB
            + "/api/apiTravelController/collectlist";

    /**
     * 收藏中的装备
     */
    public static final String API_EQUIP_COLLECTION_LIST = ROOT_WEB
            + "/api/apiEquipController/collectlist";

    /**
     * 收藏中的活动
     */
    public static final String API_ACTIVITY_COLLECTION_LIST = ROOT_WEB
            + "/api/apiActivityController/collectlist";

    /**
     * 收藏中的视频
     */
    public static final String API_VIDEO_COLLECTION_LIST = ROOT_WEB
            + "/api/apiCourseController/collectlist";

    /**
     * 收藏中的潜水日志
     */
    public static final String API_COLLECTION_LOG_LIST = ROOT_WEB
            + "/api/apiLogController/collectlist";

    /**
     * 潜水日志列表
     */
    public static final String API_LOG_LIST = ROOT_WEB
            + "/api/apiLogController/loglist";

    /**
     * 删除潜水日志
     */
    public static final String API_DELETE_LOG = ROOT_WEB
            + "/api/apiLogController/delLog";

    /**
     * 删除日志图片
     */
    public static final String API_DELETE_LOG_IMG = ROOT_WEB
            + "/api/apiLogController/deleteLogImage";

    /**
     * 添加潜水日志
     */
    public static final String API_ADD_PAPER_LOG = ROOT_WEB
            + "/api/apiLogController/addPaperLog";

    /**
     * 添加电子版潜水日志
     */
    public static final String API_ADD_ELECTRON_LOG = ROOT_WEB
            + "/api/apiLogController/addElectronLog";

    /**
     * 日志详情
     */
    public static final String API_LOG_DETAILS = ROOT_WEB
            + "/api/apiLogController/logDetail";

    /**
     * 个人信息
     */
    public static final String API_PERSON_INFO = ROOT_WEB
            + "/api/apiAccountController/personInfo";

    /**
     * 个人中心
     */
    public static final String API_PERSON_HOME = ROOT_WEB
            + "/api/apiAccountController/personHome";

    /**
     * 个人信息修改
     */
    public static final String API_PERSON_UPDATE = ROOT_WEB
            + "/api/apiAccountController/updatePersonInfo";

    /**
     * 个人头像修改
     */
    public static final String API_PERSON_HEADER = ROOT_WEB
            + "/api/apiAccountController/headImgUpload";

    /**
     * 获取证书列表
     */
    public static final String API_CERTIFICATE_INFO = ROOT_WEB
            + "/api/apiAccountController/certificateInfo";

    /**
     * 修改证书状态
     */
    public static final String API_UPDATE_CERTIFICATE = ROOT_WEB
            + "/api/apiAccountController/updateCertificateInfo";

    /**
     * 收藏/点赞操作
     */
    public static final String API_ACTION_ADD_COLLECTION = ROOT_WEB
            + "/api/apiPointController/addCollect";
    /**
     * Counterpart of API_ACTION_ADD_COLLECTION on the same apiPointController; the doc comment
     * above that field heads this group of four point actions. Adding and cancelling are separate
     * routes, not one toggle endpoint, so undoing a collect means requesting this URL rather than
     * repeating the add.
     */
    public static final String API_ACTION_CANCEL_COLLECTION = ROOT_WEB
            + "/api/apiPointController/cancelCollect";
    /**
     * The praise routes share the apiPointController prefix with the collect routes and differ
     * only in the action segment (addPraise against addCollect). If that controller prefix ever
     * changes, all four strings must change together.
     */
    public static final String API_ACTION_ADD_PRAISE = ROOT_WEB
            + "/api/apiPointController/addPraise";
    /**
     * Removes a praise and pairs with API_ACTION_ADD_PRAISE; its path segment is cancelPraise. In
     * MessageContants, the codes 64, 65, 66 and 67 have names that match these four URLs, in the
     * same order.
     */
    public static final String API_ACTION_CANCEL_PARISE = ROOT_WEB
            + "/api/apiPointController/cancelPraise";

    /**
     * 添加订单
     */
    public static final String API_ORDER_CREATE = ROOT_WEB
            + "/api/apiOrderController/createOrder";
    /**
     * 获取订单详情
     */
    public static final String API_ORDER_DETAILS = ROOT_WEB
            + "/api/apiOrderController/getOrderDetail";
    /**
     * 完成付款
     */
    public static final String API_ORDER_PAY_SUCCESS = ROOT_WEB
            + "/api/apiOrderController/paySuccess";
    /**
     * 支付
     */
    public static final String API_APP_PAY = ROOT_WEB
            + "/api/apiOrderController/pay";
    /**
     * 取消订单
     */
    public static final String API_ORDER_CANCEL = ROOT_WEB
            + "/api/apiOrderController/cancelOrder";
    /**
     * 获取订单各状态数量
     */
    public static final String API_ORDER_ALL_NUMBER = ROOT_WEB
            + "/api/apiOrderController/getOrderNumber";
    /**
     * 获取购物车中的列表
     */
    public static final String API_ORDER_CART_LIST = ROOT_WEB
            + "/api/apiOrderController/shopCartList";
    /**
     * 添加购物车
     */
    public static final String API_ORDER_ADD_CART = ROOT_WEB
            + "/api/apiOrderController/addShopCart";
    /**
     * 修改购物车商品数量
     */
    public static final String API_ORDER_EDIT_NUMBER = ROOT_WEB
            + "/api/apiOrderController/editNumber";
    /**
     * 删除购物车中的项目
     */
    public static final String API_ORDER_DEL_CART = ROOT_WEB
            + "/api/apiOrderController/delShopCart";
    /**
     * 获取订单列表
     */
    public static final String API_ORDER_LIST = ROOT_WEB
            + "/api/apiOrderController/orderList";

    /**
     * 首页的热门潜点
     */
    public static final String API_ADDRESS_AREALIST = ROOT_WEB
            + "/api/apiAddressController/arealist";
    /**
     * 附近潜点/推荐潜点
     */
    public static final String API_ADDRESS_FEATURELIST = ROOT_WEB
            + "/api/apiAddressController/featurelist";
    /**
     * 潜点详情
     */
    public static final String API_ADDRESS_DETAILSLIST = ROOT_WEB
            + "/api/apiAddressController/getAddressDetail";

    /**
     * 活动列表
     */
    public static final String API_ACTIVITY_LIST = ROOT_WEB
            + "/api/apiActivityController/activityList";

    /**
     * 活动详情
     */
    public static final String API_ACTIVITY_DETAIL = ROOT_WEB
            + "/api/apiActivityController/getActivityDetail";

    /**
     * 活动添加评论
     */
    public static final String API_ACTIVITY_COMMENT = ROOT_WEB
            + "/api/apiActivityController/addComment";

    /**
     * 活动报名
     */
    public static final String API_ACTIVITY_APPLY = ROOT_WEB
            + "/api/apiActivityController/apply";

    /**
     * 活动取消报名
     */
    public static final String API_ACTIVITY_CANCEL_APPLY = ROOT_WEB
            + "/api/apiActivityController/unapply";
    /**
     * 逛一逛 首页热门推荐
     */
    public static final String API_HOT_STORE_LIST = ROOT_WEB
            + "/api/apiStoreController/storelist_hot";

    /**
     * 装备店列表
     */
    public static final String API_STORE_LIST = ROOT_WEB
            + "/api/apiStoreController/storelist";

    /**
     * 装备店详情
     */
    public static final String API_STORE_DETAILS = ROOT_WEB
            + "/api/apiStoreController/getStoreDetail";

    /**
     * 日志的详情列表
     */
    public static final String API_DETAIL_LOG_LIST = ROOT_WEB
            + "/api/apiLogController/logDetailList";

    /**
     * 添加日志详情
     */
    public static final String API_ADD_DETAIL_LOG = ROOT_WEB
            + "/api/apiLogController/addLogDetail";

    /**
     * 删除日志详情
     */
    public static final String API_DELETE_DETAIL_LOG = ROOT_WEB
            + "/api/apiLogController/delLogDetail";

    /**
     * 潜水日志评论
     */
    public static final String API_DIVING_LOG_COMMENT = ROOT_WEB
            + "/api/apiLogController/addComment";

    /**
     * 课程列表
     */
    public static final String API_COURSE_LIST = ROOT_WEB
            + "/api/apiCourseController/courselist";

    /**
     * 课程详情
     */
    public static final String API_COURSE_DETAIL = ROOT_WEB
            + "/api/apiCourseController/getCourseDetail";

    /**
     * 课程评论
     */
    public static final String API_DIVING_VIDEO_COMMENT = ROOT_WEB
            + "/api/apiCourseController/addComment";

    /**
     * 旅游推荐
     */
    public static final String API_TRAVEL_FEATURE = ROOT_WEB
            + "/api/apiTravelController/featurelist";

    /**
     * 旅游区域
     */
    public static final String API_TRAVEL_AREA = ROOT_WEB
            + "/api/apiTravelController/travellist";

    /**
     * 旅游详情
     */
    public static final String API_TRAVEL_DETAIL = ROOT_WEB
            + "/api/apiTravelController/getTravelDetail";

    /**
     * 添加鉴定项目申请
     */
    public static final String API_DIVING_AUDIT = ROOT_WEB + "/api/apiAuditController/add_audit";

    /**
     * 装备品牌
     */
    public static final String API_EQUIP_BRANDLIST = ROOT_WEB
            + "/api/apiEquipController/brandlist";

    /**
     * 装备类别
     */
    public static final String API_EQUIP_TYPELIST = ROOT_WEB
            + "/api/apiEquipController/typelist";

    /**
     * 装备搜索
     */
    public static final String API_EQUIP_SEARCH = ROOT_WEB
            + "/api/apiEquipController/search";

    /**
     * 热门装备
     */
    public static final String API_EQUIP_HOTLIST = ROOT_WEB
            + "/api/apiEquipController/hotlist";

    /**
     * 装备详情
     */
    public static final String API_EQUIP_DETAILS = ROOT_WEB
            + "/api/apiEquipController/getEquipDetail";

    /**
     * 旅游热门船上游
     */
    public static final String API_HOT_SHIP_DATA = ROOT_WEB
            + "/api/apiTravelController/travel_hot";
    /**
     * 旅游船上游地点
     */
    public static final String API_SHIP_AREA_DATA = ROOT_WEB
            + "/api/apiTravelController/arealist";
    /**
     * 旅游搜索
     */
    public static final String API_TOURISM_SEARCH = ROOT_WEB
            + "/api/apiTravelController/search";

    /**
     * 潜点搜索
     */
    public static final String API_ADDRESS_SEARCH = ROOT_WEB
            + "/api/apiAddressController/search";

    /**
     * 度假村搜索
     */
    public static final String API_RESORT_SEARCH = ROOT_WEB
            + "/api/apiStoreController/search";

    /**
     * 课程搜索
     */
    public static final String API_STUDY_SEARCH = ROOT_WEB
            + "/api/apiCourseController/search";

    /**
     * IM添加好友搜索
     */
    public static final String API_IM_SEARCH_USER = ROOT_WEB + "/api/apiChatController/search";

    /**
     * IM好友列表
     */
    public static final String API_IM_SEARCH_USER_LIST = ROOT_WEB + "/api/apiChatController/friendList";

    /**
     * IM附近的人列表
     */
    public static final String API_IM_SEARCH_NEAR_LIST = ROOT_WEB + "/api/apiChatController/nearbyList";
    /**
     * 下载视频
     */
    public static final String API_DOWNLOAD_VIDEO = ROOT_WEB_DIVE;

    /**
     * 热门活动列表
     */
    public static final String API_HOT_ACTIVITY_LIST = ROOT_WEB
            + "/api/apiActivityController/activity_hot";
}
