/*
 * Shared constants: key strings for values kept in the app's shared storage read through
 * WorkApp.getShare(), identifiers whose names begin with ACTION_, two web addresses, and integer
 * start-type and request codes. Interface fields are implicitly public static final, so the
 * explicit modifiers add nothing. In the security screens, Safe_answer holds the secret answer
 * text, Safe_answer_problem holds the chosen question text, and is_Gesture_PW holds a boolean that
 * the settings switch writes inverted. The string values name saved data, so changing a value
 * makes entries saved under the old string unreachable, even if the constant's name stays the
 * same.
 */
package com.cm.photocomb.utils;

public interface Constants {
	public final static String UC_PHOTO_DATA = "uc_photo_data";
	public final static String ACTION_CREATE_NEW_ICON = "action_create_new_icon";
	public final static String ACTION_ADD_ICON = "action_add_icon";
	/**
	 * An empty or missing value means no answer has been set, so the settings row opens the answer
	 * editor instead of verification. A first-time back press stores "123456" here.
	 */
	public final static String Safe_answer = "Safe_answer";//保密答案设置标志
	/**
	 * Holds the question text rather than its spinner index, so a later reordering of
	 * R.array.answer does not change the hint already shown to the user.
	 */
	public final static String Safe_answer_problem = "Safe_answer_problem";//保密答案设置时选择的问题标志
	public final static String ACTION_DELETE_ICON = "action_delete_icon";
	public final static String CREATE_NEW_ICON_DATA = "create_new_icon_data";
	public final static String ACTION_ITENICONMODEL_RENAME = "action_iteniconmodel_rename";
	public final static String Load_IMG = "load_img";// 缓存图片路径

	public final static String TAKE_PICTURE_TIME = "take_picture_time";
	public final static String REST_PHOTO_TIME = "rest_photo_time";
	public final static String ACTION_RESH_IMG_BUCKET = "action_resh_img_bucket";// 刷新图片桶
	public final static String ACTION_REFRESH_PERSON = "action_refresh_person";// 更新人物展示
	public final static String ACTION_UPDATE_PERSON_SCENERY = "action_update_person_scenery";// 修改人物风景

	public final static String UPDATE_SYSTEM_APP = "update_system_app";// 更新系统相册标志位
	
	/**
	 * The stored boolean is the inverse of the settings switch's checked state.
	 */
	public final static String is_Gesture_PW = "is_Gesture_PW";// 手势密码

	public final static String UPDATE_ALBUM_INFO = "update_album_info";

	/**
	 * The stored key is the value "is_animation"; lookups go by this string, not by the constant's
	 * name.
	 */
	public final static String is_Anmation = "is_animation";
	public final static String isLaunch = "isLaunch";// 启动页图片
	public final static String is_Disturb = "is_Disturb";// 允许免打扰
	
	
	public final static String isFirstClassifyPhoto = "isFirstClassifyPhoto";// 是否首次点击扫描
	public final static String isFirstIndex = "isFirstIndex";//是否首次进入主界面
	
	public final static String ACTION_UPDATE_VERSION = "action.update.version";//强制更新标识符
	public static final String ACTION_DEAL_MULTI_PHOTO = "com.cm.photocomb.deal.multiple.photo";// 相册分类
	public static final String ACTION_PRI_CLASSIFY = "com.cm.photocomb.push.prialbum";// 隐私相册分类
	public static final String ACTION_PUSH_MSG = "com.cm.photocomb.push.message";// 推送消息
	public static final String ACTION_REPEAT_CLASSIFY = "com.cm.photocomb.push.classify";
	public static final String ACTION_RESH_DATA = "com.cm.photocomb.resh.data";// 刷新图库信息
	public static final String ACTION_RESH_DATA_PRI_IMG = "com.cm.photocomb.resh.data.collect.pri.img";// 刷新隐私相册
	public static final String ACTION_RESH_DATA_COLLECT = "com.cm.photocomb.resh.data.collect";// 标签分类之后刷新图库信息
	public static final String ACTION_RESH_DATA_AFATER_RESET = "com.cm.photocomb.resh.data.after.reset";// 重置后刷新数据
	public static final String ACTION_RESH_DATA_CORRECT_PERSON = "com.cm.photocomb.resh.head.data.correct.person";// 在纠正图片人物关系后刷新数据
	public static final String ACTION_RESH_DATA_STSTEM_ALBUM_CHANGE = "action.resh.data.system.album.change";// 当系统相册发生变化时，刷新图库数据
	public static final String ACTION_RESH_DATA_MOVE_TO_RECYCLER = "action.resh.data.move.to.recycler";// 移入回收站
	public static final String ACTION_RESH_DATA_RECYCLER_RECOVER = "action.resh.data.recycler.recover";// 恢复时，相册照片还原
	public static final String ACTION_RESH_DATA_CONTACT_RELATED = "action.resh.data.contact.related";// 通讯录相关刷新数据
	public static final String ACTION_RESH_HEAD_DATA = "com.cm.photocomb.resh.head.data";
	
	public static final String Total_Person = "total_person";// 所有的人
	public static final String Total_Person_BB = "bbTotalPerson";
	public static final String user_alldata = "user_alldata";
	
	public static final String login_alldata = "login_alldata";// 登录用户
	/**
	 * Keys are compared case-sensitively, so "isfirst" is a different key from isFirstIndex or
	 * isFirstClickMore.
	 */
	public static final String isFirst = "isfirst";// 用户是否第一次安装使用
	public static final String is_No_SetPri_Album = "is_No_SetPri_Album";// 无保密相册
	public static final String isNerverClickScanIcon = "isNerverClickScanIcon";// 用户曾经点击扫描图标
	/**
	 * Despite the matching comments, this key and Pri_Album_PW have different values and therefore
	 * store separate entries.
	 */
	public static final String Pri_Album_GESTURE_PW = "pri_album_gesture_pw";// 保密相册手势密码
	public static final String Pri_Album_PW = "pri_album_pw";// 保密相册手势密码
	/**
	 * Web addresses: the icon offered when sharing, and on the next line the download page.
	 */
	public static final String SHARE_ICON = "http://www.sample-host.example/upload/favicon.png";// 分享图标
	public static final String DOWN_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb";// 下载地址
	public static final String isFirstClickMore = "isFirstClickMore";// 是否首次点击更多
	
	/**
	 * Start-type codes; the values 1000 and 1001 keep the two start types apart.
	 */
	public static final int START_TYPE_MENU = 1000;// 左侧边栏
	public static final int START_TYPE_PHOTO_SQUARE = 1001;// 图片广场
	/**
	 * The values 0 and 1 are distinct, so the two codes can be told apart in a single switch.
	 */
	public static final int UPDATE_FACE_RECT = 0;
	public static final int CAMERA_HAS_STARTED_PREVIEW = 1;// 相机预览
	public static final String SAFE_ANSWER_FIRST = "safe_answer_first";
	
	public static final String is_NoLogin = "is_NoLogin";// 是否未登录
	
	
	public static final String isConfireMe = "isConfireMe";
	public static final String isFirstSearchPerson = "isFirstSearchPerson";
	
	/**
	 * Fields of a nested interface are also implicitly public static final, so this code is read
	 * as Constants.RequestCode.REQUEST_ADD_PHOTO_TO_NEW_ICON.
	 */
	public interface RequestCode {
		int REQUEST_ADD_PHOTO_TO_NEW_ICON = 3002;
	}
	
	
}
