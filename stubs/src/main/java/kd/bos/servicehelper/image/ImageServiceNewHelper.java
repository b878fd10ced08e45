// Stand-in for the Kingdee platform type kd.bos.servicehelper.image.ImageServiceNewHelper: operations of the image system.
package kd.bos.servicehelper.image;

/** The image system keeps its images as bas_image rows (number, state "scanned" or "rescan"). */
public class ImageServiceNewHelper {

    /** Asks for a scanned image to be scanned again: "success", "not exist", or "fail" when it is not "scanned". */
    public static String imageRescan(String imageNumber, String operation, String operatorId, int type) {
        return ImageServiceHelper.changeState(imageNumber, "scanned", "rescan");
    }
}
