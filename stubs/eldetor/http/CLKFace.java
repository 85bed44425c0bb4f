package eldetor.http;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for eldetor.http.CLKFace, the client of an online face service (upload, detect,
 * attributes, landmarks, person matching). The tree names no address or key for that service, so
 * every call answers "no service": no id, no faces, no attributes, zero similarity, and "{}" (no
 * faces) from uploadDetectFaceByPath. Only the members the app calls.
 */
public class CLKFace {

	/** No service: no image id. */
	public static String upload_image(Bitmap bmp) {
		return "";
	}

	/** No service: no faces. */
	public static JSONArray detect_face(String image_uuid) {
		return new JSONArray();
	}

	/** No service: no attributes. */
	public static JSONObject get_attr(String face_uuid) {
		return null;
	}

	/** No service: no landmarks. */
	public static String face_align(String face_uuid, int points) {
		return "";
	}

	/** No service: similarity 0 (scale 0-100). */
	public static double compare_person(String face_uuid, String person_id) {
		return 0;
	}

	/** No service: no person id. */
	public static String create_person(String name) {
		return "";
	}

	/** No service: nothing added. */
	public static boolean person_add_face(String person_id, String face_uuid) {
		return false;
	}

	/** No service: a JSON object with no faces. */
	public static String uploadDetectFaceByPath(String path) {
		return "{}";
	}
}
