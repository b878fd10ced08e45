/*
 * Reads a global task parameter by name by delegating to TaskDataUploadHelper.getSettingInfo and
 * returning its result unchanged.
 */
package kd.ssc.config;

import kd.ssc.smartApproval.util.TaskDataUploadHelper;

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
        return TaskDataUploadHelper.getSettingInfo(name);
    }
}
