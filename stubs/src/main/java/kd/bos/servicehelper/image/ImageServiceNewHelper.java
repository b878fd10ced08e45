// Stand-in for the Kingdee platform type kd.bos.servicehelper.image.ImageServiceNewHelper: operations of the image system.
package kd.bos.servicehelper.image;

public class ImageServiceNewHelper {

    public static String imageRescan(String imageNumber, String operation, String operatorId, int type) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
