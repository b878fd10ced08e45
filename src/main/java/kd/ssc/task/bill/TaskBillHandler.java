package kd.ssc.task.bill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 回写外部业务系统前的单据处理
 */
public interface TaskBillHandler {

    /**
     * 校验单据
     */
    void validate(DynamicObject billData, boolean isPass);

    /**
     * 组装回写外部业务系统的单据数据
     */
    Map<String, Object> pack(DynamicObject billData, boolean isPass);
}
