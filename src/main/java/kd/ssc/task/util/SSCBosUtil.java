package kd.ssc.task.util;

import kd.ssc.smartApproval.util.TaskDataUploadHelper;

/**
 * 共享中心设置工具类
 */
public class SSCBosUtil {

    /**
     * 共享中心设置
     *
     * @param key       设置名
     * @param fromCache 是否从缓存读取
     * @return 设置值（task_paramcontrol中的参数值），未设置返回null
     */
    public static Object getSscSettingInfo(String key, boolean fromCache) {
        return TaskDataUploadHelper.getSettingInfo(key);
    }
}
