/*
 * Maps an external scan user id to an internal user id through the bos_person integration mapping
 * and returns -1 when no mapping exists.
 */
package kd.ssc.task.image;

import java.util.Map;

import kd.bos.sysint.servicehelper.SysIntegrationServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 任务影像工具类
 */
public class TaskUploadImage {

    /**
     * 将影像系统的扫描人映射为系统内用户（集成映射 bos_person）
     *
     * @param scanUserId 外部扫描人ID
     * @return 用户ID，没有映射返回-1
     */
    public static long getDataMapping(String scanUserId) {
        Map<String, String> user = SysIntegrationServiceHelper.getInternalData(1L, "bos_person", scanUserId, null, null);
        // A missing mapping and an empty id are treated alike and both return -1.
        if (user == null || StringUtils.isEmpty(user.get("id"))) {
            return -1L;
        }
        // A mapped id that is not numeric throws NumberFormatException.
        return Long.parseLong(user.get("id"));
    }
}
