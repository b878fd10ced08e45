package kd.ssc.smartApproval.builder;

import kd.ssc.smartApproval.pojo.InputParameter;

/**
 * 由任务的智能审核数据构造预测入参
 */
public class InputParameterBuilder {

    /**
     * @return 任务的预测入参，没有数据时为null
     */
    public InputParameter buildSingleParameter(long taskId) {
        throw new UnsupportedOperationException("pending: Smart approval and intelligent insight (jobs J12, J13)");
    }
}
