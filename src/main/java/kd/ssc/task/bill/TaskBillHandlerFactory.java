/*
 * Looks up a bill handler by external system and bill entity. The lookup shown returns null for
 * every pair of arguments, so every caller has to handle the no-handler case.
 */
package kd.ssc.task.bill;

/**
 * 单据处理工厂
 */
public class TaskBillHandlerFactory {

    /**
     * 外部业务系统、单据实体对应的单据处理
     *
     * 本模块未为任何外部业务系统（erpNumber，本模块的TaskFacadeImpl给null）登记单据处理。
     *
     * @return 单据处理，没有返回null
     */
    public static TaskBillHandler getBillHandlerFactory(String erpNumber, String billEntityName) {
        return null;
    }
}
