/*
 * Groups the callback interfaces that PhotoProc and its DAO use to report results. Each nested
 * interface has a single method, so it can be implemented with a lambda or an anonymous class.
 * They carry completion, code-and-message pairs, scan and classification results, progress values,
 * and JSON detection output.
 */
package eldetor.common;

import eldetor.model.XFace;
import eldetor.model.XFaceFeature;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.util.List;

import org.json.JSONObject;

public class XIO {
    public interface DoneCallback {
        void callback();
    }
    /**
     * Receives an integer code together with a text message.
     */
    public interface MsgCallback {
        void callback(int vCode, String vMsg);
    }

    public interface ScanCallback {
        void callback(String vResult, List<XPerson> vPersons);
    }

    public interface PhotoCallback {
        void callback(XPhoto vPhoto, List<XFace> vFaces);
    }

    public interface FoodPhotoCallback{
        void callback(XPhoto vPhoto);
    }
    /**
     * Despite its name, it receives only an integer progress value and no photo.
     */
    public interface SelfPhotoCallback {
        void callback(int vProgress);
    }

    public interface PhotoListCallback{
        void callback(List<XPhoto> vPhotos);
    }

    /**
     * Each inner list is one group of photos.
     */
    public interface DupPhotoCallback {
        void callback(List<List<XPhoto>> vPhotoList);
    }

    public interface PersonListCallback {
        void callback(List<XPerson> vPersons);
    }

    public interface FaceFeatureListCallback {
        void callback(List<XFaceFeature> vFaceFeatures);
    }

    public interface DetectCallback {
        void detectResult(JSONObject vResult);
    }
}
