// Stand-in for the Kingdee platform type kd.bos.servicehelper.AttachmentServiceHelper: the attachments of a bill.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Attachments are bos_attachment rows: a file (id, name) in an attachment panel of one bill. */
public class AttachmentServiceHelper {

    /** The attachments (maps with "id" and "name") in the panel of the bill, an empty list when there are none. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachmentPanelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_attachment", "id,name", new QFilter[] {
            new QFilter("formid", "=", formId), new QFilter("pkid", "=", String.valueOf(pkId)),
            new QFilter("attachmentpanel", "=", attachmentPanelKey)})) {
            Map<String, Object> attachment = new HashMap<>(4);
            attachment.put("id", row.get("id"));
            attachment.put("name", row.getString("name"));
            attachments.add(attachment);
        }
        return attachments;
    }
}
