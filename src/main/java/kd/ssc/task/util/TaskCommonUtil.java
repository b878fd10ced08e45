/*
 * Looks up a task's bill entity number through its bill type's bound bill, with one query per
 * call.
 */
package kd.ssc.task.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务通用工具类
 */
public class TaskCommonUtil {

    /**
     * 任务对应的业务单据实体编码（任务的单据类型所绑定的单据），任务不存在时为null
     */
    public static String getBillEntityNumberByTask(long taskId) {
        DynamicObject task = QueryServiceHelper.queryOne("task_task", "billtype.bindbill.number",
                new QFilter[]{new QFilter("id", "=", taskId)});
        // The result is read back by the same dotted path that was selected.
        return task == null ? null : task.getString("billtype.bindbill.number");
    }
}
