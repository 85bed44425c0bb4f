/*
 * Serializable tag holding an int type, a text content and two double offsets named left and top;
 * PhotoListModel keeps a list of these.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

public class TagListModel implements Serializable {
    private double leftDistance;
    private double topDistance;
    private String content;
    private int type;

    /**
     * Leaves both distances at 0.0, content null and type 0 until the setters run.
     */
    public TagListModel() {
    }

    /**
     * Takes type first, then left, top and content. For example, new TagListModel(2, 0.5, 0.25,
     * "x") gives getType 2, getLeftdistance 0.5 and getTopdistance 0.25.
     */
    public TagListModel(int type, double leftDistance, double topDistance, String content) {
        this.leftDistance = leftDistance;
        this.topDistance = topDistance;
        this.content = content;
        this.type = type;
    }

    public void setLeftdistance(double leftdistance) {
        this.leftDistance = leftdistance;
    }

    public double getLeftdistance() {
        return this.leftDistance;
    }

    public void setTopdistance(double topdistance) {
        this.topDistance = topdistance;
    }

    public double getTopdistance() {
        return this.topDistance;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
