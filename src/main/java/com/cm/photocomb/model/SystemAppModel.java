/*
 * Mutable holder for a device model, a package name and activity name, an album name and count,
 * and an int type.
 */
package com.cm.photocomb.model;

public class SystemAppModel {
    /**
     * These fields have package access, so other classes in com.cm.photocomb.model can read or
     * change them without the accessors; the ints default to 0.
     */
    String deviceModel;
    String packName;
    String activityName;
    String albumeName;
    /**
     * A plain int with no range check, so negative values are accepted.
     */
    int albumeNum;
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getAlbumeName() {
        return albumeName;
    }

    public void setAlbumeName(String albumeName) {
        this.albumeName = albumeName;
    }

    public int getAlbumeNum() {
        return albumeNum;
    }

    public void setAlbumeNum(int albumeNum) {
        this.albumeNum = albumeNum;
    }
}
