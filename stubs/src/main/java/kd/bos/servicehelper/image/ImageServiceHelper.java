// Stand-in for the Kingdee platform type kd.bos.servicehelper.image.ImageServiceHelper: operations of the image system.
package kd.bos.servicehelper.image;

public class ImageServiceHelper {

    public static String cancelRescan(String imageNumber, String operation, String operatorId) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
