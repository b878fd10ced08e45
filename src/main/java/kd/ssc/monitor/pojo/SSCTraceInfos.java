package kd.ssc.monitor.pojo;

/**
 * 异常台账的保存
 */
public class SSCTraceInfos {

    /**
     * 将台账信息及其监控记录记入台账(ssc_exception)
     */
    public void saveTranceInfo(SSCTraceInfo info) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
