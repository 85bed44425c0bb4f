/*
 * Holds face attribute scores, emotion scores, shape and colour labels and a person link in
 * memory, with a getter and setter for each field and a toString that lists the values for
 * logging. It carries no xUtils annotations, so DBManager cannot store it in a table.
 */
package eldetor.model;

import java.io.Serializable;

public class XFaceFeature implements Serializable {
    /**
     * Every numeric score starts at 0 and both labels at an empty string, so an unfilled feature
     * reads as zeros rather than null.
     */
    private double male = 0;
    private double age = 0;
    private double attractive = 0;
    private double smiling = 0;
    private double mustache = 0;
    private double eyeglasses = 0;
    private double sunglasses = 0;

    private double angry = 0;
    private double calm = 0;
    private double confused = 0;
    private double disgust = 0;
    private double happy = 0;
    private double sad = 0;
    private double surprised = 0;
    /**
     * person_id is kept apart from person and setPerson does not change it, so the two can
     * disagree.
     */
    private int person_id = 0;

    /**
     * face_shape and face_color are free text with no check on their values.
     */
    private String face_shape = "";
    private String face_color = "";



    //以下无对应数据库表
    private XPerson person = null;



    public double getMale() {
        return male;
    }

    public void setMale(double male) {
        this.male = male;
    }

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public double getAttractive() {
        return attractive;
    }

    public void setAttractive(double attractive) {
        this.attractive = attractive;
    }

    public double getSmiling() {
        return smiling;
    }

    public void setSmiling(double smiling) {
        this.smiling = smiling;
    }

    public double getMustache() {
        return mustache;
    }

    public void setMustache(double mustache) {
        this.mustache = mustache;
    }

    public double getEyeglasses() {
        return eyeglasses;
    }

    public void setEyeglasses(double eyeglasses) {
        this.eyeglasses = eyeglasses;
    }

    public double getSunglasses() {
        return sunglasses;
    }

    public void setSunglasses(double sunglasses) {
        this.sunglasses = sunglasses;
    }

    public double getAngry() {
        return angry;
    }

    public void setAngry(double angry) {
        this.angry = angry;
    }

    public double getCalm() {
        return calm;
    }

    public void setCalm(double calm) {
        this.calm = calm;
    }

    public double getConfused() {
        return confused;
    }

    public void setConfused(double confused) {
        this.confused = confused;
    }

    public double getDisgust() {
        return disgust;
    }

    public void setDisgust(double disgust) {
        this.disgust = disgust;
    }

    public double getHappy() {
        return happy;
    }

    public void setHappy(double happy) {
        this.happy = happy;
    }

    public double getSad() {
        return sad;
    }

    public void setSad(double sad) {
        this.sad = sad;
    }

    public double getSurprised() {
        return surprised;
    }

    public void setSurprised(double surprised) {
        this.surprised = surprised;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getFace_shape() {
        return face_shape;
    }

    public void setFace_shape(String face_shape) {
        this.face_shape = face_shape;
    }

    public String getFace_color() {
        return face_color;
    }

    public void setFace_color(String face_color) {
        this.face_color = face_color;
    }

    public XPerson getPerson() {
        return person;
    }

    public void setPerson(XPerson person) {
        this.person = person;
    }

    public String toString()
    {

        // The label text is fixed and does not name the class; person itself is not printed, only
        // person_id.
        return "tRetFaceFeature  , male=" + getMale() + ", age=" + getAge()
                + ", smiling=" + getSmiling() + ", mustache=" + getMustache()
                + ", eyeglasses=" + getEyeglasses() + ", sunglasses=" + getSunglasses()
                + ", angry=" + getAngry() + ", attractive=" + getAttractive()
                + ", calm=" + getCalm()	+ ", confused=" + getConfused()
                + ", disgust=" + getDisgust() + ", happy=" + getHappy()
                + ", sad=" + getSad() + ", Surprised=" + getSurprised()
                + ", Person_id=" + getPerson_id() + ", face_shape=" + getFace_shape()
                + ", face_color=" + getFace_color();
    }

}
