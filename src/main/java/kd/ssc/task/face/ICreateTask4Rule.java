package kd.ssc.task.face;

/**
 * 按业务单据任务创建规则创建任务
 */
public interface ICreateTask4Rule {

    /**
     * 创建任务
     *
     * @return 任务ID，未创建返回0
     */
    long createTask(long taskTypeID, long billTypeID, String billID, long sscID, String executeOprtNumber,
                    String reverseOprtNumber, long taskSubjectID);
}
