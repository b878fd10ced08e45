package kd.ssc.task.face;

import java.util.Map;

/**
 * 外部系统创建任务
 */
public interface ICreateTask4ExternalSystem {

    /**
     * 创建任务
     *
     * @param param 创建参数：billType、billData、taskType、orgId、applierId、billId等
     * @return 任务ID，未创建返回0
     */
    long createTask(Map<String, Object> param);
}
