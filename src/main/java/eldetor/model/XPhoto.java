/*
 * Maps one photo row to the t_photo table through xUtils DB annotations, with photo_id as the
 * primary key. Its columns hold file and thumbnail paths, pixel statistics such as gradient
 * values, mean colour and grid colour strings, detection results such as face, food, bad and
 * person flags, and capture details such as times, location, size and orientation. The constructor
 * gives most fields explicit starting values, including false for three Boolean fields that have
 * no initializer, so a new photo starts with empty strings and false flags instead of nulls. Every
 * column except face_area_ratio, bad_show, ctime and mtime is private, and its accessors store and
 * return values without checks.
 */
package eldetor.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_photo")
public class XPhoto implements Serializable {
	/**
	 * Static, so xUtils does not map it to a column; it is a shared constant holding the text
	 * "photo_thumb".
	 */
	public static final String PHOTO_THUMB_DIR = "photo_thumb";



	/**
	 * 使用数据库存储
	 */
	@Column(name = "photo_id", isId = true)
	private int photo_id = 0;

	@Column(name = "file_path", property = "")
	private String file_path = "";

	@Column(name = "file_name", property = "")
	private String file_name = "";

	@Column(name = "thumb_path", property = "")
	private String thumb_path = "";

	//用户浏览次数
	@Column(name = "browse_cnt")
	private int browse_cnt = 0;

	//图片高频分量(细节分量)的平均值
	//反应图片的丰富程度，和模糊程度
	@Column(name = "mean_grad")
	private double mean_grad = 0;

	//图片高频分量(细节分量)的最大值
	@Column(name = "max_grad")
	private double max_grad = 0;

	//9个九宫格图片颜色信息
	@Column(name = "grid_color_9")
	private String grid_color_9 = "";

	//36个9宫格图片颜色信息
	@Column(name = "grid_color_36")
	private String grid_color_36 = "";

	//离线信息是否搜集完毕
	@Column(name = "f_offline_detect_done")
	private Boolean f_offline_detect_done = false;

	/**
	 * Public and left out of the constructor, so it keeps Java's default of 0 on a new object.
	 */
	@Column(name = "face_area_ratio")
	public int face_area_ratio;

	/**
	 * Public and starts at 1, both here and in the constructor, unlike the other int counters that
	 * start at 0.
	 */
	@Column(name = "bad_show")
	public int bad_show = 1;

	/**
	 * food_num and food_position are not assigned in the constructor, so both start at Java's
	 * default of 0.
	 */
	@Column(name = "food_num")
	private int food_num;

	@Column(name = "food_position")
	private int food_position;

	@Column(name = "mean_color_r")
	private int mean_color_r;

	@Column(name = "mean_color_g")
	private int mean_color_g;

	@Column(name = "mean_color_b")
	private int mean_color_b;

	@Column(name = "face_num")
	private int face_num;

	@Column(name = "width")
	private int width;

	@Column(name = "height")
	private int height;

	/**
	 * The three time fields are not assigned in the constructor and start at 0; the code does not
	 * set their units.
	 */
	@Column(name = "capture_time")
	private long capture_time;

	@Column(name = "create_time")
	private long create_time;

	@Column(name = "modify_time")
	private long modify_time;

	/**
	 * lat and lon both start at 0 from the constructor, so a photo whose location was never set
	 * reads as 0, 0.
	 */
	@Column(name = "lat")
	private double lat;

	@Column(name = "lon")
	private double lon;

	@Column(name = "bad_value")
	private double bad_value;

	//是否是坏照片
	@Column(name = "is_bad")
	private Boolean is_bad;

	//是否是person iamge 人像照片
	@Column(name = "is_person")
	private Boolean is_person;

	//方向
	@Column(name = "orientation")
	private int orientation;

	//是否是前置摄像头
	@Column(name = "is_front_camera")
	private Boolean is_front_camera;

	/**
	 * Stored as an int flag; the constructor sets it to 0.
	 */
	@Column(name = "feature_ok")
	private int feature_ok;


	/**
	 * Public and without accessors, separate from create_time and modify_time; neither ctime nor
	 * mtime is set by the constructor, so both start at 0.
	 */
	@Column(name = "ctime")
	public long ctime;

	@Column(name = "mtime")
	public long mtime;
	
	/**
	 * Mostly repeats the field initializers. It also sets is_bad, is_person and is_front_camera to
	 * false, which would otherwise be null because those fields have no initializer.
	 */
	public XPhoto() {
		photo_id = 0;
		file_path = "";
		thumb_path = "";
		mean_color_r = 0;
		mean_color_g = 0;
		mean_color_b = 0;
		face_num = 0;
		width = 0;
		height = 0;
		lat = 0;
		lon = 0;
		bad_value = 0;
		// Without these three Boolean assignments, calling getIs_bad(), getIs_person() or
		// getIs_front_camera() and unboxing the result on a new object would throw a
		// NullPointerException.
		is_bad = false;
		is_person = false;
		orientation = 0;
		is_front_camera = false;
		feature_ok = 0;
		browse_cnt = 0;
		mean_grad = 0;
		max_grad = 0;
		grid_color_9 = "";
		grid_color_36 = "";
		f_offline_detect_done = false;
		file_name = "";
		bad_show = 1;
	}

	public int getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(int photo_id) {
		this.photo_id = photo_id;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getThumb_path() {
		return thumb_path;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	public long getCapture_time() {
		return capture_time;
	}

	public void setCapture_time(long capture_time) {
		this.capture_time = capture_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getModify_time() {
		return modify_time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public int getMean_color_r() {
		return mean_color_r;
	}

	public void setMean_color_r(int mean_color_r) {
		this.mean_color_r = mean_color_r;
	}

	public int getMean_color_g() {
		return mean_color_g;
	}

	public void setMean_color_g(int mean_color_g) {
		this.mean_color_g = mean_color_g;
	}

	public int getMean_color_b() {
		return mean_color_b;
	}

	public void setMean_color_b(int mean_color_b) {
		this.mean_color_b = mean_color_b;
	}

	public int getFace_num() {
		return face_num;
	}

	public void setFace_num(int face_num) {
		this.face_num = face_num;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getBad_value() {
		return bad_value;
	}

	public void setBad_value(double bad_value) {
		this.bad_value = bad_value;
	}

	/**
	 * Returns the boxed value, which is null after setIs_bad(null), so callers that unbox it need
	 * a non-null value.
	 */
	public Boolean getIs_bad() {
		return is_bad;
	}

	public void setIs_bad(Boolean is_bad) {
		this.is_bad = is_bad;
	}

	public Boolean getIs_person() {
		return is_person;
	}

	public void setIs_person(Boolean is_person) {
		this.is_person = is_person;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public Boolean getIs_front_camera() {
		return is_front_camera;
	}

	public void setIs_front_camera(Boolean is_front_camera) {
		this.is_front_camera = is_front_camera;
	}

	public int getFeature_ok() {
		return feature_ok;
	}

	public void setFeature_ok(int feature_ok) {
		this.feature_ok = feature_ok;
	}

	public int getBrowse_cnt() {
		return browse_cnt;
	}

	public void setBrowse_cnt(int browse_cnt) {
		this.browse_cnt = browse_cnt;
	}

	public double getMean_grad() {
		return mean_grad;
	}

	public void setMean_grad(double mean_grad) {
		this.mean_grad = mean_grad;
	}

	public double getMax_grad() {
		return max_grad;
	}

	public void setMax_grad(double max_grad) {
		this.max_grad = max_grad;
	}

	public String getGrid_color_36() {
		return grid_color_36;
	}

	public void setGrid_color_36(String grid_color_36) {
		this.grid_color_36 = grid_color_36;
	}

	public String getGrid_color_9() {
		return grid_color_9;
	}

	public void setGrid_color_9(String grid_color_9) {
		this.grid_color_9 = grid_color_9;
	}

	public Boolean getF_offline_detect_done() {
		return f_offline_detect_done;
	}

	public void setF_offline_detect_done(Boolean f_offline_detect_done) {
		this.f_offline_detect_done = f_offline_detect_done;
	}

	public int getFace_area_ratio() {
		return face_area_ratio;
	}

	public void setFace_area_ratio(int face_area_ratio) {
		this.face_area_ratio = face_area_ratio;
	}

	public int getBad_show() {
		return bad_show;
	}

	public void setBad_show(int bad_show) {
		this.bad_show = bad_show;
	}

	public int getFood_num() {
		return food_num;
	}

	public void setFood_num(int food_num) {
		this.food_num = food_num;
	}

	public int getFood_position() {
		return food_position;
	}

	public void setFood_position(int food_position) {
		this.food_position = food_position;
	}
}
