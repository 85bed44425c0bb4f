/*
 * Serializable holder for an image's URL, code and source string, plus its list of TagListModel
 * tags; serializing it also serializes that list and each tag in it.
 */
package com.cm.photocomb.model;

import java.io.Serializable;
import java.util.List;

public class PhotoListModel implements Serializable {
    private String imageUrl;
    private String imageCode;
    private String imageSrc;
    private List<TagListModel> tagList;

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this model; it is
     * null until setTagList runs.
     */
    public List<TagListModel> getTaglist() {
        return tagList;
    }

    public void setTagList(List<TagListModel> taglist) {
        this.tagList = taglist;
    }

    public void setImageurl(String imageurl) {
        this.imageUrl = imageurl;
    }

    public String getImageurl() {
        return imageUrl;
    }

    public void setImagecode(String imagecode) {
        this.imageCode = imagecode;
    }

    public String getImagecode() {
        return imageCode;
    }
}
