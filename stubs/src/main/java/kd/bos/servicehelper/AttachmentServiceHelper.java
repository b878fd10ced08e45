// Stand-in for the Kingdee platform type kd.bos.servicehelper.AttachmentServiceHelper: the attachments of a bill.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

public class AttachmentServiceHelper {

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachmentPanelKey) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
