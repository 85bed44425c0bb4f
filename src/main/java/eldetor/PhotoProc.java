/*
 * Wraps a single PhotoProcDao built from the given Context and forwards each photo, person, face
 * and relation operation to it. Most methods pass their arguments through unchanged. A few add
 * fixed arguments, pick defaults from the input, or reject empty lists before reaching the DAO.
 * The classify-paused flag lives in the DAO, so the pause getter, the pause setter and
 * exitClassifyPhoto all act on the same state.
 */
package eldetor;

import android.content.Context;
import android.graphics.Bitmap;

import eldetor.common.XIO;
import eldetor.model.XFace;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;
import eldetor.model.XPhotoReport;

import java.util.HashMap;
import java.util.List;

public class PhotoProc {
    /**
     * Stored as given; in the methods shown here it is only used to build mProcDao.
     */
    public Context m_context = null;
    /**
     * Created once in the constructor, so every call on this instance goes to the same DAO.
     */
    public PhotoProcDao mProcDao;

    public PhotoProc(Context vContext) {
        this.m_context = vContext;
        mProcDao = new PhotoProcDao(vContext);
    }

    public void clearDB(){
        mProcDao.clearDB();
    }
    public boolean ismClassifyPaused() {
        return mProcDao.ismClassifyPaused();
    }
    public void setmClassifyPaused(boolean mClassifyPaused) {
        mProcDao.setmClassifyPaused(mClassifyPaused);
    }

    /**
     * The first relation is always written; the second is written only when vRelation_w2 is zero
     * or more. For example, -1 skips editRelation2. The callback runs on the calling thread after
     * both edits, and only if it is non-null.
     */
    public void editRelation(XPerson vPerson, Integer vRelation_w1, int vRelation_w2, XIO.DoneCallback vCallback) {
        mProcDao.editRelation1(vPerson, vRelation_w1);
        if (vRelation_w2 >= 0) {
            mProcDao.editRelation2(vPerson, vRelation_w2);
        }
        if (vCallback != null) {
            vCallback.callback();
        }
    }

    public void deleteDB() {
        mProcDao.deleteDB();
    }
    public XPhotoReport getPhotoReport() {
        return mProcDao.getPhotoReport();
    }

    public void classifyPhotoList(List<XPhoto> vPhotoList,
                                  XIO.PhotoCallback vPhotoCallback,
                                  XIO.SelfPhotoCallback vSelfPhotoCallback,
                                  XIO.MsgCallback vMsgCallback) {
        mProcDao.classifyPhotoList(vPhotoList,vPhotoCallback,
                vSelfPhotoCallback, vMsgCallback);
    }

    public void classifyPersonAll(List<XPhoto> vPhotos,  XIO.ScanCallback callback) {
        mProcDao.classifyPersonAllLxd(vPhotos, callback);
    }

    public List<XPhoto> getBadPhotoList() {
        return mProcDao.getBadPhotoList();
    }

    public void getDupPhotoList(List<List<XPhoto>> vPhotoList,
                                XIO.DupPhotoCallback vDupPhotoCallback) {
        mProcDao.getDupPhotoList(vPhotoList, vDupPhotoCallback);
    }
    /**
     * vWithUnrecoged is a boxed Boolean, so a null value is passed on to the DAO as null.
     */
    public List<XPerson> getPersonList(int vCameraType, Boolean vWithUnrecoged, int vShowType) {
        return mProcDao.getPersonList(vCameraType, vWithUnrecoged, vShowType);
    }
    /**
     * Calls getPersonList with the fixed arguments 0, true and 2.
     */
    public List<XPerson> getHiddenPersonList() {
        return mProcDao.getPersonList(0, true, 2);
    }
    public List<XFace> getFaceForPerson(String personId) {return mProcDao.getFaceForPerson(personId);}
    public boolean editHeadImg(XFace newHead) {return mProcDao.editHeadImg(newHead);}
    public List<List<XPhoto>> getBadPhotoGroupByDay() {
        return mProcDao.getBadPhotoGroupByDay();
    }

    public List<List<XPhoto>> getOtherPhotoGroupByDay(int vCameraType) {
        return mProcDao.getOtherPhotoGroupByDay(vCameraType);
    }

    public List<XPhoto> getAllOtherPhoto(int vCameraType) {
        return mProcDao.getOtherPhotoList(vCameraType);
    }

    public List<List<XPhoto>> getFoodPhotoGroupByDay() {
        return mProcDao.getFoodPhotoGroupByDay();
    }

    public List<List<XPhoto>> getGroupPhotoGroupByDay(int vCameraType) {
        return mProcDao.getGroupPhotoGroupByDay(vCameraType);
    }

    public Boolean setBadPhotoShow(List<XPhoto> vPhotos, Boolean vShow) {
        return mProcDao.setBadPhotoShow(vPhotos, vShow);
    }
    /**
     * hidePersons, deepHidePersons and showPersons differ only in the value passed to
     * setPersonShow: 0, -1 and 1.
     */
    public Boolean hidePersons(List<XPerson> vPersons) {
        return mProcDao.setPersonShow(vPersons, 0);
    }
    public Boolean deepHidePersons(List<XPerson> vPersons) {
        return mProcDao.setPersonShow(vPersons, -1);
    }

    public Boolean showPersons(List<XPerson> vPersons) {
        return mProcDao.setPersonShow(vPersons, 1);
    }
    /**
     * Uses search type 1 when no type is given.
     */
    public List<XPhoto> personPhotoSearch(List<XPerson> vPersonList) {
        return mProcDao.personPhotoSearch(vPersonList, 1);
    }
    public List<XPhoto> personPhotoSearch(List<XPerson> vPersonList,int vSearchType) {
        return mProcDao.personPhotoSearch(vPersonList, vSearchType);
    }

    public HashMap<String, List<XPerson>> getRelationList() {
        return mProcDao.getRelationList();
    }
    public Boolean editPersonName(XPerson vPerson, String vName) {
        return mProcDao.editPersonName(vPerson, vName);
    }

    public void scanFace(Bitmap vBitmap, XIO.PersonListCallback vCallback) {

        mProcDao.scanFace(vBitmap, vCallback);
    }

    public void scanFaceFeature(String vPhotoPath, XIO.FaceFeatureListCallback vCallback) {
        mProcDao.scanFaceFeature(vPhotoPath, vCallback);
    }

    public Boolean createPhotoPerson(String vPersonPhotoPath, XPerson vOldPerson,
                                     String vNewName, int vRelation,
                                     XIO.MsgCallback vMsgCallback) {
        return mProcDao.createPhotoPerson(vPersonPhotoPath, vOldPerson, vNewName,
                vRelation, vMsgCallback);
    }
    /**
     * Sets the same flag as setmClassifyPaused(true), so classification stays paused until
     * setmClassifyPaused(false) is called.
     */
    public void exitClassifyPhoto() {
        mProcDao.setmClassifyPaused(true);
    }
    public Boolean changePhotoNoPerson(List<String> vPathList, XIO.MsgCallback vMsgCallback) {
        return mProcDao.changePhotoNoPerson(vPathList, vMsgCallback);
    }
    public Boolean changePhotoNoPerson(String vPath, XIO.MsgCallback vMsgCallback) {
        return mProcDao.changePhotoNoPerson(vPath, vMsgCallback);
    }

    public Boolean changePhotoPerson(List<String> vPathList,
                                     XPerson vOldPerson, XPerson vNewPerson,
                                     XIO.MsgCallback vMsgCallback) {
        return mProcDao.changePhotoPerson(vPathList, vOldPerson, vNewPerson, vMsgCallback);
    }
    public Boolean changePhotoPerson(String vPath, XPerson vOldPerson, XPerson vNewPerson,
                                     XIO.MsgCallback vMsgCallback) {
        return mProcDao.changePhotoPerson(vPath, vOldPerson, vNewPerson, vMsgCallback);
    }

    public Boolean mergePerson(List<XPerson> vPersonList, XPerson vMainPerson,
                               String vPersonName, XIO.MsgCallback vMsgCallback) {
        return mProcDao.mergePerson(vPersonList, vMainPerson,
                vPersonName, vMsgCallback);
    }
    /**
     * The first person in the list becomes the main person, and that person's name becomes the
     * merged name. An empty list throws IndexOutOfBoundsException, and a null list throws
     * NullPointerException, before the DAO is reached.
     */
    public Boolean mergePerson(List<XPerson> vPersonList, XIO.MsgCallback vMsgCallback) {
        return mProcDao.mergePerson(vPersonList,
                vPersonList.get(0), vPersonList.get(0).getPerson_name(), vMsgCallback);
    }
    public List<XPerson> queryPerson(String vName) {
        return mProcDao.queryPerson(vName);
    }
    /**
     * A null or empty list returns false without calling the DAO, so false can mean either no
     * input or a DAO failure.
     */
    public Boolean delPhotos(List<XPhoto> vPhotoList) {
        if (null == vPhotoList || vPhotoList.size() < 1)
            return false;

        return mProcDao.delPhotos(vPhotoList);
    }
    /**
     * Same guard as delPhotos: a null or empty path list returns false and nothing is deleted.
     */
    public Boolean delPhotoPaths(List<String> vPathList) {
        if (null == vPathList || vPathList.size() < 1)
            return false;

        return mProcDao.delPhotoPaths(vPathList);
    }

    public Boolean incPersonBrowseTimes(XPerson vPerson) {
        return mProcDao.incPersonBrowseTimes(vPerson);
    }

    public Boolean incPhotoBrowseTimes(XPhoto vPhoto) {
        return mProcDao.incPhotoBrowseTimes(vPhoto);
    }
    public Boolean incPhotoBrowseTimes(String vPath) {
        return mProcDao.incPhotoBrowseTimes(vPath);
    }

    public void classifyFoodAll(List<XPhoto> list, XIO.FoodPhotoCallback callBack, XIO.MsgCallback msgCallBack) {
        mProcDao.classifyFoodAll(list, callBack, msgCallBack);
    }
}
