// Stand-in for the Kingdee platform type kd.bos.servicehelper.image.ImageServiceHelper: operations of the image system.
package kd.bos.servicehelper.image;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The image system keeps its images as bas_image rows (number, state "scanned" or "rescan"). */
public class ImageServiceHelper {

    /** Withdraws a rescan asked for: "success", "not exist", or "fail" when the image is not in "rescan". */
    public static String cancelRescan(String imageNumber, String operation, String operatorId) {
        return changeState(imageNumber, "rescan", "scanned");
    }

    static String changeState(String imageNumber, String from, String to) {
        DynamicObject image = BusinessDataServiceHelper.loadSingle("bas_image", "id,state",
                new QFilter("number", "=", imageNumber).toArray());
        if (image == null) {
            return "not exist";
        }
        if (!from.equals(image.getString("state"))) {
            return "fail";
        }
        image.set("state", to);
        SaveServiceHelper.save(new DynamicObject[] {image});
        return "success";
    }
}
