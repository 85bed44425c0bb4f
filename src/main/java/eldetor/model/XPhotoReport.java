/*
 * Holds long counters for a photo summary: person, self, other, bad, group and food photo counts,
 * plus person, male and female counts. Every counter starts at 0, and each setter replaces the
 * value rather than adding to it, so the caller must work out each total before storing it. The
 * class has no persistence annotations and is not Serializable.
 */
package eldetor.model;

public class XPhotoReport {
    private long mPersonPhotoNum = 0;
    private long mSelfPhotoNum = 0;
    private long mOtherPhotoNum = 0;
    private long mPersonNum = 0;
    private long mMaleNum = 0;
    private long mFemaleNum = 0;
    private long mBadPhotoNum = 0;
    private long mGroupPhotoNum = 0;
    private long mFoodPhotoNum = 0;

    public long getGroupPhotoNum() {
        return mGroupPhotoNum;
    }

    /**
     * Overwrites the count; calling it twice keeps only the second value.
     */
    public void setGroupPhotoNum(long mGroupPhotoNum) {
        this.mGroupPhotoNum = mGroupPhotoNum;
    }

    public long getPersonPhotoNum() {
        return mPersonPhotoNum;
    }

    public void setPersonPhotoNum(long mPersonPhotoNum) {
        this.mPersonPhotoNum = mPersonPhotoNum;
    }

    public long getSelfPhotoNum() {
        return mSelfPhotoNum;
    }

    public void setSelfPhotoNum(long mSelfPhotoNum) {
        this.mSelfPhotoNum = mSelfPhotoNum;
    }

    public long getOtherPhotoNum() {
        return mOtherPhotoNum;
    }

    public void setOtherPhotoNum(long mOtherPhotoNum) {
        this.mOtherPhotoNum = mOtherPhotoNum;
    }

    public long getPersonNum() {
        return mPersonNum;
    }

    public void setPersonNum(long mPersonNum) {
        this.mPersonNum = mPersonNum;
    }

    public long getMaleNum() {
        return mMaleNum;
    }

    public void setMaleNum(long mMaleNum) {
        this.mMaleNum = mMaleNum;
    }

    public long getFemaleNum() {
        return mFemaleNum;
    }

    public void setFemaleNum(long mFemaleNum) {
        this.mFemaleNum = mFemaleNum;
    }

    public long getBadPhotoNum() {
        return mBadPhotoNum;
    }

    public void setBadPhotoNum(long mBadPhotoNum) {
        this.mBadPhotoNum = mBadPhotoNum;
    }

    /**
     * Unlike the other accessors, the food pair keeps the m prefix in its name, so callers use
     * getmFoodPhotoNum and setmFoodPhotoNum.
     */
    public long getmFoodPhotoNum() {
        return mFoodPhotoNum;
    }

    public void setmFoodPhotoNum(long mFoodPhotoNum) {
        this.mFoodPhotoNum = mFoodPhotoNum;
    }

}
