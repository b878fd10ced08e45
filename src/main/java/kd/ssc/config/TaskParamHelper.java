package kd.ssc.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务全局参数（task_paramcontrol）
 */
public class TaskParamHelper {

    /**
     * 按参数名取参数值
     *
     * @return 参数值，未设置返回null
     */
    public static String getTaskParamByName(String name) {
        DynamicObject param = QueryServiceHelper.queryOne("task_paramcontrol", "paramvalue",
                new QFilter[]{new QFilter("paramname", "=", name)});
        return param == null ? null : param.getString("paramvalue");
    }
}
