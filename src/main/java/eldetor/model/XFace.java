/*
 * Maps one row of t_face to a Java object through xUtils annotations; DBManager's save, update,
 * queryAll and delete read and write every field marked @Column, with face_id as the row key.
 * Field initializers give the values a new, unsaved face starts with, and the getters and setters
 * only read and write those fields. Columns ctime, mtime and is_face_show may be missing from
 * older database files, and DBManager.updateDBStructure adds them when the version changes.
 */
package eldetor.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/*
    * 记录从每张图片中提取出的人脸信息:
    * 人脸位置、头部角度、年龄、性别等属性
 */
@Table(name = "t_face")
public class XFace implements Serializable {

    public static final String FACE_THUMB_DIR = "face_thumb";

    @Column(name = "lxd_recoged")
    private int lxd_recoged = 0;

    /**
     * These flags use the Boolean wrapper, so a setter can store null, unlike the primitive
     * is_front_camera, which is always true or false.
     */
    @Column(name = "f_online_detect_done")
    public Boolean f_online_detect_done = false;

    @Column(name = "l_online_detect_done")
    public Boolean l_online_detect_done = false;


    /**
     * fRecoged and lRecoged use camel-case column names while most columns use underscores;
     * isTableColExist lowercases both sides when checking columns.
     */
    @Column(name = "fRecoged")
    public Boolean fRecoged = false;

    @Column(name = "lRecoged")
    public Boolean lRecoged = false;


    @Column(name = "l_attr_ok")
    public Boolean l_attr_ok = false;


    @Column(name = "is_face_show")
    private int is_face_show = 1; //是否展示

    /**
     * isId marks face_id as the row key that update and saveOrUpdate match on.
     */
    @Column(isId = true, name = "face_id")
    public int face_id = 0;


    @Column(name = "xgid")
    public String xgid = "";


    @Column(name = "xauthid")
    public String xauthid;


    /**
     * ctime and mtime have no accessors or initializer, so they stay 0 unless a caller assigns the
     * public fields.
     */
    @Column(name = "ctime")
    public long ctime;

    @Column(name = "mtime")
    public long mtime;


    @Column(name = "person_id")
    public int person_id = 0;

    @Column(name = "person_name")
    public String person_name;


    @Column(name = "photo_id")
    public int photo_id = 0;

    @Column(name = "photo_path")
    public String photo_path = "";

    /**
     * Private like lxd_recoged, is_face_show, recog_need_compare and lkeypoints; xUtils still maps
     * it through the annotation, while other code reaches it only through the getter and setter.
     */
    @Column(name = "m_lastAuthId")
    private String m_lastAuthId;

    @Column(name = "face_thumb_path")
    public String face_thumb_path = "";

    @Column(name = "lid")
    public String lid;

    @Column(name = "fid")
    public String fid = "";

    @Column(name = "age")
    public double age = 0;

    @Column(name = "sex")
    public int sex = 0;

    /**
     * The box edges are declared bottom, top, left, right, but toString prints them left, right,
     * top, bottom.
     */
    @Column(name = "face_bottom")
    public double face_bottom = 0;

    @Column(name = "face_top")
    public double face_top = 0;

    @Column(name = "face_left")
    public double face_left = 0;

    @Column(name = "face_right")
    public double face_right = 0;


    /**
     * No initializer, so a new face records false until set.
     */
    @Column(name = "is_front_camera")
    public boolean is_front_camera;


    /**
     * 头部姿态
     */
    @Column(name = "roll_angle")
    public double roll_angle = 0; //roll  头部在屏幕里的旋转角度
    @Column(name = "pitch_angle")
    public double pitch_angle = 0; //pitch  上/下角度 （点头的角度）
    @Column(name = "yaw_angle")
    public double yaw_angle = 0;//yaw  左/右角度 （摇头的角度）


    /**
     * face_score, recog_need_compare and lkeypoints have no initializer, so a new face stores 0, 0
     * and null for them.
     */
    @Column(name = "face_score")
    public int face_score;


    @Column(name = "recog_need_compare")
    private int recog_need_compare;


    @Column(name = "lkeypoints")
    private String lkeypoints;

    public int getFace_id() {
        return face_id;
    }

    public void setFace_id(int face_id) {
        this.face_id = face_id;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getIs_face_show() {
        return is_face_show;
    }

    public void setIs_face_show(int is_face_show) {
        this.is_face_show = is_face_show;
    }

    public String getXgid() {
        return xgid;
    }

    public void setXgid(String xgid) {
        this.xgid = xgid;
    }

    public String getXauthid() {
        return xauthid;
    }

    public void setXauthid(String xauthid) {
        this.xauthid = xauthid;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    public String getFace_thumb_path() {
        return face_thumb_path;
    }

    public void setFace_thumb_path(String face_thumb_path) {
        this.face_thumb_path = face_thumb_path;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public double getFace_left() {
        return face_left;
    }

    public void setFace_left(double face_left) {
        this.face_left = face_left;
    }

    public double getFace_right() {
        return face_right;
    }

    public void setFace_right(double face_right) {
        this.face_right = face_right;
    }

    public double getFace_top() {
        return face_top;
    }

    public void setFace_top(double face_top) {
        this.face_top = face_top;
    }

    public double getFace_bottom() {
        return face_bottom;
    }

    public void setFace_bottom(double face_bottom) {
        this.face_bottom = face_bottom;
    }

    public boolean isIs_front_camera() {
        return is_front_camera;
    }

    public void setIs_front_camera(boolean is_front_camera) {
        this.is_front_camera = is_front_camera;
    }

    public double getRoll_angle() {
        return roll_angle;
    }

    public void setRoll_angle(double roll_angle) {
        this.roll_angle = roll_angle;
    }

    public double getPitch_angle() {
        return pitch_angle;
    }

    public void setPitch_angle(double pitch_angle) {
        this.pitch_angle = pitch_angle;
    }

    public double getYaw_angle() {
        return yaw_angle;
    }

    public void setYaw_angle(double yaw_angle) {
        this.yaw_angle = yaw_angle;
    }

    public int getFace_score() {
        return face_score;
    }

    public void setFace_score(int face_score) {
        this.face_score = face_score;
    }

    public Boolean getF_online_detect_done() {
        return f_online_detect_done;
    }

    public void setF_online_detect_done(Boolean f_online_detect_done) {
        this.f_online_detect_done = f_online_detect_done;
    }

    public Boolean getL_online_detect_done() {
        return l_online_detect_done;
    }

    public void setL_online_detect_done(Boolean l_online_detect_done) {
        this.l_online_detect_done = l_online_detect_done;
    }

    /**
     * Accessor names keep the field spelling, so fRecoged gives getfRecoged rather than
     * getFRecoged.
     */
    public Boolean getfRecoged() {
        return fRecoged;
    }

    public void setfRecoged(Boolean fRecoged) {
        this.fRecoged = fRecoged;
    }

    public Boolean getlRecoged() {
        return lRecoged;
    }

    public void setlRecoged(Boolean lRecoged) {
        this.lRecoged = lRecoged;
    }

    public Boolean getL_attr_ok() {
        return l_attr_ok;
    }

    public void setL_attr_ok(Boolean l_attr_ok) {
        this.l_attr_ok = l_attr_ok;
    }

    public String getM_lastAuthId() {
        return m_lastAuthId;
    }

    public void setM_lastAuthId(String m_lastAuthId) {
        this.m_lastAuthId = m_lastAuthId;
    }

    public int getLxd_recoged() {
        return lxd_recoged;
    }

    public void setLxd_recoged(int lxd_recoged) {
        this.lxd_recoged = lxd_recoged;
    }

    public int getRecog_need_compare() {
        return recog_need_compare;
    }

    public void setRecog_need_compare(int recog_need_compare) {
        this.recog_need_compare = recog_need_compare;
    }

    public String getLkeypoints() {
        return lkeypoints;
    }

    public void setLkeypoints(String lkeypoints) {
        this.lkeypoints = lkeypoints;
    }

    /**
     * Prints only the id, photo, box and person_id fields, leaving out flags, attributes and
     * angles.
     */
    public String toString() {
        return "XFace, face_id="+face_id+", photo_id="+photo_id+", photo_path="+photo_path
                +", face_left="+ face_left+", face_right="+face_right+", face_top="+face_top+", face_bottom="+face_bottom+", person_id="+person_id;
    }


    class CNamedGid{
        public String gid;
        public String authid;
    }

}
