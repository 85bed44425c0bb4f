/*
 * Holds one person record mapped by xUtils DB annotations to the t_person table, with each @Column
 * field stored as a column and person_id as the primary key. Flags such as is_named, is_me,
 * is_show and is_relation_calibrated are stored as ints, not booleans. The two XPhoto lists carry
 * no @Column, so the ORM does not store them; they only hold photos in memory for as long as this
 * object lives. Apart from the public ctime and mtime fields, every column field is private and
 * reached only through plain getters and setters that store and return values unchanged.
 */
package eldetor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 人物信息
 */
@Table(name="t_person")
public class XPerson implements Serializable {
    /**
     * Primary key of t_person (isId = true); a new object starts at 0 until a value is set or the
     * database supplies one.
     */
    @Column(name = "person_id", isId = true)
    private int person_id = 0;

    @Column(name = "l_person_id")
    private String l_person_id;

    /**
     * Stored as an int flag, so any int may be written here; the initializer gives 0.
     */
    @Column(name = "is_named")
    private int is_named = 0;

    @Column(name = "person_name")
    private String person_name;

    @Column(name = "is_me")
    private int is_me = 0;

    @Column(name = "face_num")
    private int face_num = 0;

    /**
     * Has no initializer and no getter or setter in this class, so it is 0 on a new object.
     */
    @Column(name = "browse_cnt")
    private int browse_cnt;

    @Column(name = "age")
    private double age = 0;

    @Column(name = "sex")
    private int sex = 0;

    @Column(name = "cover_face_id")
    private int cover_face_id;

    /**
     * Starts as an empty string rather than null, so a new object's avatar paths can be used as
     * strings before any are set.
     */
    @Column(name = "avatar_path")
    private String avatar_path = "";

    @Column(name = "self_avatar_path")
    private String self_avatar_path = "";

    @Column(name = "face_score")
    private double face_score = 0;

    @Column(name = "smile")
    private int smile = 0;

    @Column(name = "intimacy")
    private int intimacy = 0;

    /**
     * Boxed Boolean: it starts false, but setGlasses(null) can store null, and unboxing
     * getGlasses() would then throw a NullPointerException.
     */
    @Column(name = "glasses")
    private Boolean glasses = false;

    @Column(name = "relation_w1")
    private int relation_w1 = 0;

    @Column(name = "relation_w2")
    private int relation_w2 = 0;

    @Column(name = "face_color")
    private int face_color = 0;

    @Column(name = "big_eye")
    private int big_eye = 0;

    @Column(name = "face_type")
    private int face_type = 0;

    /**
     * Defaults to 1, unlike the other int flags that start at 0; the constructor assigns the same
     * value again.
     */
    @Column(name="is_show")
    private int is_show = 1;

    //本地标记，是否是正确的亲密度关系
    //1校准好了
    @Column(name="is_relation_calibrated")
    private int is_relation_calibrated = 0;


    /**
     * Public and without accessors, so ctime and mtime are read and written directly; both start
     * at 0.
     */
    @Column(name = "ctime")
    public long ctime;

    @Column(name = "mtime")
    public long mtime;

    //不需要存入数据库
    private List<XPhoto> photo_list = new ArrayList<>();
    private List<XPhoto> self_photo_list = new ArrayList<>();


    /**
     * Only reassigns is_show to 1, which the initializer already did, so every other field keeps
     * its declared default.
     */
    public XPerson() {
        is_show = 1;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getL_person_id() {
        return l_person_id;
    }

    public void setL_person_id(String l_person_id) {
        this.l_person_id = l_person_id;
    }

    public int getIs_named() {
        return is_named;
    }

    public void setIs_named(int is_named) {
        this.is_named = is_named;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getIs_me() {
        return is_me;
    }

    public void setIs_me(int is_me) {
        this.is_me = is_me;
    }

    public int getFace_num() {
        return face_num;
    }

    public void setFace_num(int face_num) {
        this.face_num = face_num;
    }

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCover_face_id() {
        return cover_face_id;
    }

    public void setCover_face_id(int cover_face_id) {
        this.cover_face_id = cover_face_id;
    }

    public String getAvatar_path() {
        return avatar_path;
    }

    public void setAvatar_path(String avatar_path) {
        this.avatar_path = avatar_path;
    }

    public String getSelf_avatar_path() {
        return self_avatar_path;
    }

    public void setSelf_avatar_path(String self_avatar_path) {
        this.self_avatar_path = self_avatar_path;
    }

    public double getFace_score() {
        return face_score;
    }

    public void setFace_score(double face_score) {
        this.face_score = face_score;
    }

    public int getSmile() {
        return smile;
    }

    public void setSmile(int smile) {
        this.smile = smile;
    }

    /**
     * Returns the boxed value, which can be null if setGlasses was given null.
     */
    public Boolean getGlasses() {
        return glasses;
    }

    public void setGlasses(Boolean glasses) {
        this.glasses = glasses;
    }

    public int getRelation_w1() {
        return relation_w1;
    }

    public void setRelation_w1(int relation_w1) {
        this.relation_w1 = relation_w1;
    }

    public int getRelation_w2() {
        return relation_w2;
    }

    public void setRelation_w2(int relation_w2) {
        this.relation_w2 = relation_w2;
    }

    public int getFace_color() {
        return face_color;
    }

    public void setFace_color(int face_color) {
        this.face_color = face_color;
    }

    public int getBig_eye() {
        return big_eye;
    }

    public void setBig_eye(int big_eye) {
        this.big_eye = big_eye;
    }

    public int getFace_type() {
        return face_type;
    }

    public void setFace_type(int face_type) {
        this.face_type = face_type;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this person's
     * list directly.
     */
    public List<XPhoto> getPhoto_list() {
        return photo_list;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * here.
     */
    public void setPhoto_list(List<XPhoto> photo_list) {
        this.photo_list = photo_list;
    }

    public List<XPhoto> getSelf_photo_list() {
        return self_photo_list;
    }

    public void setSelf_photo_list(List<XPhoto> self_photo_list) {
        this.self_photo_list = self_photo_list;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public int getIs_relation_calibrated() {
        return is_relation_calibrated;
    }

    public void setIs_relation_calibrated(int is_relation_calibrated) {
        this.is_relation_calibrated = is_relation_calibrated;
    }
}
