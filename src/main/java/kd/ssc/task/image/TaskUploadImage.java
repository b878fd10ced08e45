package kd.ssc.task.image;

/**
 * 任务影像工具类
 */
public class TaskUploadImage {

    /**
     * 将影像系统的扫描人映射为系统内用户
     *
     * @param scanUserId 外部扫描人ID
     * @return 用户ID，没有映射返回-1
     */
    public static long getDataMapping(String scanUserId) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
