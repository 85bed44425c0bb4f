/*
 * Holds the server endpoints as static strings, resolved once when the class loads. Debug values
 * come from the photocomb.server.ip, photocomb.mq.host, photocomb.mq.port and photocomb.scan.list
 * system properties, falling back to fixed defaults. LogUtils.DEBUG then picks debug or release
 * for the base address, message-service host and port, and scan list. Each API endpoint is
 * URL_BASE plus a PhotoCombAPI path and so follows that choice, while the privacy, help,
 * share-icon and map links are fixed absolute strings that ignore it. Since the fields are
 * non-final and computed in declaration order, reassigning URL_BASE later changes no endpoint
 * already built.
 */
package com.cm.photocomb.http;

import com.cm.photocomb.utils.LogUtils;

/**
 * 统一的http请求地址
 */
public class HttpConfig {
    // 服务器端调试地址 (系统属性 photocomb.server.ip / photocomb.mq.host / photocomb.mq.port / photocomb.scan.list 指向本机)
    public static String URL_BASE_IP_DEBUG = System.getProperty("photocomb.server.ip", "192.168.31.130");
    /**
     * Ends with a slash, so endpoint paths are appended directly without a separator.
     */
    public static String URL_BASE_DEBUG = "http://" + URL_BASE_IP_DEBUG + "/";

    public static String URL_MESSAGE_SERVICE_HOST_DEBUG = System.getProperty("photocomb.mq.host", "192.168.31.130");
    /**
     * Integer.getInteger returns 5672 when the property is absent or not a valid integer.
     */
    public static int URL_MESSAGE_SERVICE_PORT_DEBUG = Integer.getInteger("photocomb.mq.port", 5672);
    public static String URL_SCAN_LIST_DEBUG = System.getProperty("photocomb.scan.list", "http://192.168.31.130:3000/moj/#?app=1");

    // 服务器端正式地址
    public static String URL_BASE_IP_RELEASE = "www.app-server.example";
    /**
     * The release base adds port 8888, which the debug base leaves out, so the two bases differ in
     * more than the host.
     */
    public static String URL_BASE_RELEASE = "http://" + URL_BASE_IP_RELEASE + ":8888/";

    public static String URL_MESSAGE_SERVICE_HOST_RELEASE = "203.0.113.10";
    public static int URL_MESSAGE_SERVICE_PORT_RELEASE=5670;
    public static String URL_SCAN_LIST_RELEASE= "http://203.0.113.10:3000/moj/#?app=1";

    //  根据日志请求来判断  地址的分配
    public static String URL_BASE_IP = LogUtils.DEBUG ? URL_BASE_IP_DEBUG : URL_BASE_IP_RELEASE;
    /**
     * This must stay above the endpoint fields, because static fields initialize in textual order.
     * An endpoint declared earlier would read URL_BASE as null and become "nullPhotoCombAPI/...".
     */
    public static String URL_BASE = LogUtils.DEBUG ? URL_BASE_DEBUG : URL_BASE_RELEASE;
    public static String URL_MESSAGE_SERVICE_HOST = LogUtils.DEBUG ? URL_MESSAGE_SERVICE_HOST_DEBUG : URL_MESSAGE_SERVICE_HOST_RELEASE;
    /**
     * The port follows the same switch: DEBUG true with no property gives 5672, and false gives
     * 5670.
     */
    public static int URL_MESSAGE_SERVICE_PORT = LogUtils.DEBUG ? URL_MESSAGE_SERVICE_PORT_DEBUG : URL_MESSAGE_SERVICE_PORT_RELEASE;
    public static String URL_SCAN_LIST=LogUtils.DEBUG ? URL_SCAN_LIST_DEBUG : URL_SCAN_LIST_RELEASE;

    //登陆接口
    public static String URL_LOGIN = URL_BASE + "PhotoCombAPI/Login.json";
    //获取版本信息接口
    public static String URL_GET_VERSIONINFO = URL_BASE + "PhotoCombAPI/Version.json";
    //意见反馈接口
    public static String URL_SUGGESTION = URL_BASE + "PhotoCombAPI/Comment.json";
    //第三方登录接口
    public static String URL_THIRD_LOGIN = URL_BASE + "PhotoCombAPI/LoginThird.json";
    // 验证码接口
    public static String URL_VERIFICATION = URL_BASE + "PhotoCombAPI/Verification.json";
    // 注册接口
    public static String URL_REGISTER = URL_BASE + "PhotoCombAPI/Register.json";

    // 完善信息接口
    public static String URL_UPDATE_USER = URL_BASE + "PhotoCombAPI/UpdateUser.json";

    // 退出登陆接口
    public static String URL_LOG_OUT = URL_BASE + "PhotoCombAPI/v2/user/logout.json";

    // 获取区域码接口
    public static String URL_GET_ARREA = URL_BASE + "PhotoCombAPI/Area.json";

    // 重置密码接口
    public static String URL_REST_PASSWORD = URL_BASE + "PhotoCombAPI/RestPassword.json";

    // PUSH Device
    public static String URL_DEVICE = URL_BASE + "PhotoCombAPI/Device.json";

    // 扫脸
    public static String URL_SCAN_FACE = URL_BASE + "PhotoCombAPI/v2/ScanFace.json";

    // 加载页图片接口
    public static String URL_LOADING_IMG = URL_BASE + "PhotoCombAPI/LoadingImage.json";

    // 消息通知接口
    public static String URL_NOTICE = URL_BASE + "PhotoCombAPI/Notice.json";

    // 推荐好友接口
    public static String URL_RECOMMEND = URL_BASE + "PhotoCombAPI/Recommend.json";

    //  app系统初始信息
    public static String URL_SYSTEM_APP = URL_BASE + "PhotoCombAPI/SystemAppInfo.json";

    // 分享接口
    public static String URL_SHARE_RECORD = URL_BASE + "PhotoCombAPI/ShareRecord.json";

    // 照片主题接口
    public static String URL_PHOTO_THEMES = URL_BASE + "PhotoCombAPI/PhotoThemes.json";

    /**
     * Template list and detail differ only in file name; both sit directly under PhotoCombAPI/
     * with no v2 segment.
     */
    public static String URL_PHOTO_TEMPLATES = URL_BASE + "PhotoCombAPI/PhotoTemplates.json";
    public static String URL_PHOTO_TEMPLATE_DETAIL = URL_BASE + "PhotoCombAPI/PhotoTemplateDetail.json";

    /**
     * Like every URL_BASE-derived endpoint here, this is fixed at class load and does not follow
     * later changes to URL_BASE.
     */
    public static String URL_PHOTO_UPLOAD = URL_BASE + "PhotoCombAPI/PhotoUpload.json";

    // 隐私政策
    public static String URL_PERMIT = "http://www.app-server.example/protocol.html";

    // 常见问题
    public static String URL_HELP = "http://www.app-server.example/faq.html";
    //首页  同城列表
    public static String URL_PHOTO_SQUARE_LIST = URL_BASE + "PhotoCombAPI/v2/photoSquare/photoList.json";
    //首页  同城 评论列表
    public static String URL_PS_COMMENT_LIST = URL_BASE + "PhotoCombAPI/v2/photoSquare/commentList.json";
    //首页  同城 标签列表
    public static String URL_PS_TEXT_TAG_LIST = URL_BASE + "PhotoCombAPI/v2/photoSquare/tagList.json";
    //首页  同城 发布照片
    public static String URL_PS_PUBLISH = URL_BASE + "PhotoCombAPI/v2/photoSquare/publishPhoto.json";
    //首页  同城 作品评论
    public static String URL_PS_COMMENT = URL_BASE + "PhotoCombAPI/v2/photoSquare/photoComment.json";

    //给我点赞人的 列表
    public static String URL_FRIEND_LIST= URL_BASE + "PhotoCombAPI/v2/friend/list.json";
    //搜索可能认识的人
    public static String URL_FRIEND_SEARCH= URL_BASE + "PhotoCombAPI/v2/friend/search.json";
    //搜索可能认识的人  刷新 多选
    public static String URL_FRIEND_UPADTE= URL_BASE + "PhotoCombAPI/v2/friend/update.json";
    // 新的朋友  感兴趣
    public static String URL_FRIEND_INTERESTED= URL_BASE + "PhotoCombAPI/v2/friend/interested.json";

    /**
     * Belongs to the v2 group, which shares the PhotoCombAPI/v2/ prefix under the same base.
     */
    public static String URL_GET_SORT_ICON= URL_BASE + "PhotoCombAPI/v2/getSortIcon.json";
    //扫描页 点击列表 获取作品
    public static String URL_UC_PHOTO= URL_BASE + "PhotoCombAPI/v2/user/photoList.json";


    // 分享图标
    public static String SHARE_ICON = "http://www.app-server.example:8888/upload/shareIcon.png";


    // google地图
    public static String GOOGLE_MAP = "http://maps.google.cn/maps/api/geocode/json?sensor=true&language=zh-CN&latlng=";
}
