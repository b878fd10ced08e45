/*
 * Upserts the exception ledger. It loads the ssc_exception row keyed by bill id, bill type and
 * scenario, or creates it when absent. It then overwrites the latest-state fields from the
 * SSCTraceInfo, appends one entry row per monitor record and saves the row.
 */
package kd.ssc.monitor.pojo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 异常台账的保存
 */
public class SSCTraceInfos {

    /**
     * 将台账信息及其监控记录记入台账(ssc_exception)：一张单据(单据、业务单据)在一个场景下一行，
     * 每次异常更新最近时间等信息并追加一条监控记录
     */
    public void saveTranceInfo(SSCTraceInfo info) {
        // The three filters form the row's identity. Only a newly created row gets them written,
        // so an existing row keeps its key values untouched.
        QFilter[] key = new QFilter[]{new QFilter("billid", "=", info.getBillId()),
                new QFilter("billtype", "=", info.getBillType()), new QFilter("scenario", "=", info.getScenario())};
        DynamicObject ledger = BusinessDataServiceHelper.loadSingle("ssc_exception", key);
        if (ledger == null) {
            ledger = BusinessDataServiceHelper.newDynamicObject("ssc_exception");
            ledger.set("billid", info.getBillId());
            ledger.set("billtype", info.getBillType());
            ledger.set("scenario", info.getScenario());
        }
        // These fields are overwritten on every call, so the row shows the values of the most
        // recent exception.
        ledger.set("tasktypeid", info.getTaskTypeId());
        ledger.set("ssc", info.getSsc());
        ledger.set("latesttime", info.getLatestTime());
        ledger.set("billno", info.getBillNo());
        ledger.set("retry", info.getRetry());
        ledger.set("taskid", info.getTaskId());
        ledger.set("bizattribute", info.getBizAttribute());
        for (MonitorRecord record : info.getMonitorRecordList()) {
            // Rows are only appended, never replaced, so the same record passed twice appears
            // twice.
            DynamicObject row = ledger.getDynamicObjectCollection("entryentity").addNew();
            row.set("monitortime", record.getMonitorTime());
            row.set("executemethod", record.getExecuteMethod());
            row.set("traceid", record.getTraceId());
            row.set("ip", record.getIp());
            row.set("log", record.getLog());
            row.set("executor", record.getExecutor());
        }
        SaveServiceHelper.save(new DynamicObject[]{ledger});
    }
}
