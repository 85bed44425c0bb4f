/*
 * Serializable holder for a head image string, a user code and an int action type, with no logic
 * beyond its getters and setters.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

public class PSLinkpeoplesModel implements Serializable {
    private String headImg;
    private String userCode;
    /**
     * Defaults to 0 when never set.
     */
    private int actionType;

    public void setActionType(int actiontype) {
        this.actionType = actiontype;
    }

    public int getActionType() {
        return actionType;
    }


    public void setHeadImg(String headimg) {
        this.headImg = headimg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setUserCode(String usercode) {
        this.userCode = usercode;
    }

    public String getUserCode() {
        return userCode;
    }
}
