/*
 * Saves one exception record immediately, copying the app id, message and stack from the given
 * RecordExceptionDO into a new row of the record-exception entity.
 */
package kd.ssc.task.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.constant.EntityName;
import kd.ssc.task.domain.RecordExceptionDO;

/**
 * 例外记录（task_recordexcept）工具类
 */
public class RecordExceptionUtil {

    /**
     * 保存一条例外记录
     */
    public static void saveRecordExcept(RecordExceptionDO record) {
        DynamicObject recordExcept = BusinessDataServiceHelper.newDynamicObject(EntityName.ENTITY_RECORDEXCEPT);
        recordExcept.set("appid", record.getAppId());
        recordExcept.set("errormsg", record.getErrorMsg());
        recordExcept.set("errorstack", record.getErrorStack());
        // Fields not set here keep whatever newDynamicObject gave them.
        SaveServiceHelper.save(new DynamicObject[]{recordExcept});
    }
}
