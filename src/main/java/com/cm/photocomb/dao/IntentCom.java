/*
 * Shared string keys for putting and reading Intent extras when screens pass data, plus a few tag
 * and type names. Sender and receiver must use the same constant. Most fields are public static
 * but not final, so any code can reassign them at runtime, and both sides would then read the
 * changed value; the final ones cannot change. The stored string, not the field name, is what
 * appears in the Bundle: Intent_person holds Intent_Person, and the template and share keys hold
 * short camelCase names such as themeId.
 */
package com.cm.photocomb.dao;

/** 
 * @ClassName: IntentCom 
 * @Description: TODO(界面传值)
 *  
 */
public class IntentCom {
	public static String Intent_person = "Intent_Person";
	public static String Intent_person_id = "Intent_Person_id";
	public static String Intent_person_name = "Intent_person_name";
	public static String Intent_data = "Intent_data";
	public static String Intent_person_relation = "Intent_person_relation";
	public static String Intent_photo = "Intent_photo";
	public static String Intent_xphoto_list = "Intent_xphoto_list";
	public static String Intent_video = "Intent_video";
	public static String Intent_photo_tag = "Intent_photo_tag";
	public static String INTENT_PHOTO_URL = "Intent_photo_url";
	public static String Intent_Bucket_Id = "Intent_Bucket_Id";
	public static String Intent_Bucket = "Intent_Bucket";
	public static String Intent_picShowPos = "Intent_picShowPos";
	public static String Intent_CameraType = "Intent_CameraType";
	public static String Intent_IS_REMOVE = "Intent_IS_REMOVE";
	/**
	 * From here the values drop the Intent_ prefix, e.g. the template id travels under templateId.
	 */
	public static String Intent_PHOTO_TEMPLATE_THEME_ID = "themeId";
	public static String Intent_PHOTO_TEMPLATE_ID = "templateId";
	public static String Intent_PHOTO_TEMPLATE_NAME = "templateName";
	public static String Intent_PHOTO_RESULT_URL = "resustUrl";
	public static String Intent_PHOTO_RESULT_SHARE_TITLE = "shareTitle";
	public static String Intent_PHOTO_RESULT_SHARE_CONTENT = "shareContent";
	public static String Intent_PHOTO_THEME_NAME = "themeName";

	public static String Intent_IS_APPALBUM = "isAppAlbum";
	public static String Intent_USER_INFO_MODEL = "userInfoModel";
	public static String Intent_START_TYPE = "start_type";

	/**
	 * Tag names share a ps_ prefix and, unlike most keys above, are final.
	 */
	public final static String TAG_ADDRESS = "ps_tag_address";
	public final static String TAG_TXT = "ps_txt_tag";
	public final static String TAG_VOICE = "ps_voice_tag";
	public final static String Intent_Bucket_NAME = "intent_bucket_name";
	public static String Intent_Position = "Intent_Position";
	public final static String Intent_itemicon_rename = "Intent_itemicon_rename";

	/**
	 * These are plain keys whose values equal their field names.
	 */
	public static String first_position = "first_position";
	public static String second_position = "second_position";

	public final static String IS_DEAL_MULTI_PHOTO = "is_deal_multi_photo";

	public final static String FRIEND_STATUES = "FRIEND_STATUES";
	public final static String ICON_TYPE = "ICON_TYPE";
	public final static String FIREND_TYPE = "firend_type";

	public static String Intent_create_new_icon = "Intent_create_new_icon";

	public final static String PHOTO_BLOG_CODE = "photo_blog_code";
	public static String INTENT_REFRESH_PS = "intent_refresh_ps";
	public final static String photo_type = "photo_type";
}
