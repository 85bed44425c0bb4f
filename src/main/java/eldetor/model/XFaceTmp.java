/*
 * Maps rows of t_face_tmp through xUtils annotations, with id as the row key, holding a face box,
 * photo path, person link and integer flags. DBManager creates the table if absent and adds
 * match_face_id, person_id and the three is_ flag columns to older files, each with default 0,
 * which matches the field values here.
 */
package eldetor.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_face_tmp")
public class XFaceTmp implements Serializable {
    @Column(isId = true, name = "id")
    public int id;

    /**
     * match_face_id and person_id have no initializer and start at 0, like the column defaults.
     */
    @Column(name = "match_face_id")
    public int match_face_id;


    @Column(name = "person_id")
    public int person_id;

    @Column(name = "is_fake_face")
    public int is_fake_face = 0;

    @Column(name = "is_fake_person")
    public int is_fake_person = 0;

    @Column(name = "is_cover_face")
    public int is_cover_face = 0;

    @Column(name = "photo_path")
    public String photo_path = "";


    @Column(name = "face_bottom")
    public double face_bottom = 0;

    @Column(name = "face_top")
    public double face_top = 0;

    @Column(name = "face_left")
    public double face_left = 0;

    @Column(name = "face_right")
    public double face_right = 0;


    @Column(name = "person_name")
    public String person_name = "";

    /**
     * Starts at 1; the upgrade does not add this column, so it exists only in tables created from
     * this class.
     */
    @Column(name = "is_show")
    public int is_show = 1; //是否显示

    /**
     * Only the name, path, box and is_show have accessors; the other columns are reached as public
     * fields.
     */
    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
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

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }
}
