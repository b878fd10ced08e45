/*
 * Manages task_partaskinst records, which track a multi-level task instance for a center, bill
 * type and bill. An instance is created with status PROCESSING and a start time, then moved to
 * other FlowInstEnum statuses. Any status other than PROCESSING also stamps the end time. Lookups
 * and creation return -1 instead of an id when nothing is found or saving fails, and only FAILED
 * and REPULSE count as failed.
 */
package kd.ssc.task.partask.service.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.service.ParTaskFlowInstService;

public class ParTaskFlowInstServiceImpl implements ParTaskFlowInstService {

    private static final Log log = LogFactory.getLog(ParTaskFlowInstServiceImpl.class);

    public ParTaskFlowInstServiceImpl() {
    }

    @Override
    public void updateInstStatus(long instId, FlowInstEnum flowInstEnum) {
        // Only ptstatus and ptendtime are loaded, which are the only fields this update writes
        // before saving.
        DynamicObject flowInst = BusinessDataServiceHelper.loadSingle(instId, "task_partaskinst",
                "ptstatus, ptendtime");
        flowInst.set("ptstatus", flowInstEnum.getValue());
        // Any status other than PROCESSING is treated as ending the instance, so the end time is
        // set to now; a move back to PROCESSING leaves the earlier end time in place.
        if(flowInstEnum!=FlowInstEnum.PROCESSING){
            flowInst.set("ptendtime",new Date());
        }
        SaveServiceHelper.save(new DynamicObject[] {flowInst});
    }

    @Override
    public Long CreateParTaskIns(Long sscid,Long billtype,String billId,Long flowCode, Long workFlowId) {
        return saveIns(sscid, billtype, billId,flowCode,workFlowId);
    }

    @Override
    public Long findParTaskIns(String sscid, Long billtype, String billId) {
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("sscid", QCP.equals, sscid);
        qFilters[1] = new QFilter("billtype", QCP.equals, billtype);
        qFilters[2] = new QFilter("billid", QCP.equals, billId);
        // Fetches at most one primary key; -1 signals no match, so callers compare against -1
        // rather than null.
        List<Object> results = QueryServiceHelper.queryPrimaryKeys("task_partaskinst", qFilters, null, 1);
        if(results.isEmpty()){
            return -1L;
        }else{
            return (Long) results.get(0);
        }

    }

    @Override
    public boolean isParTaskInsFiled(Long insId) {
        int status = BusinessDataServiceHelper.loadSingle(insId,"task_partaskinst").getInt("ptstatus");
        // FAILED and REPULSE count as failed; every other status, including PROCESSING, returns
        // false.
        if(FlowInstEnum.FAILED.getValue() == status||FlowInstEnum.REPULSE.getValue()==status){
            return true;
        }else{
            return false;
        }
    }
    @Override
    public Long getFlowIdWithInsId(Long insId) throws KDException{
        // Checks existence first so a missing id raises a KDException with a readable message.
        if(QueryServiceHelper.exists("task_partaskinst", insId)){
            DynamicObject partask = BusinessDataServiceHelper.loadSingle(insId, "task_partaskinst");
            // Returns the id of the referenced flowcode record, not the code itself.
            return partask.getLong("flowcode.id");
        }else{
            throw new KDException(ResManager.loadKDString("多级任务实例不存在。", "ParTaskFlowInstServiceImpl_0", "ssc-task-common"));
        }
    }

    private Long saveIns(Long sscid,Long billtype,String billId,Long flowCode, Long workflowId) {
        Object[] result = null;
        try{
            DynamicObject saveIns = BusinessDataServiceHelper.newDynamicObject("task_partaskinst");
            saveIns.set("sscid", sscid);
            saveIns.set("billtype", billtype);
            saveIns.set("billid", billId);
            saveIns.set("flowcode", flowCode);
            saveIns.set("workflowid", workflowId);
            String billTypeName = BusinessDataServiceHelper.loadSingle(billtype,"task_taskbill").getString("bindbill.name");
            if(billTypeName==null){
                billTypeName = "";
            }
            // The subject joins the bound bill name, the bill id, "SSC" and the flow code; name
            // "Expense", bill "1001" and flow 7 give "Expense-1001SSC7", and a null name gives
            // "-1001SSC7".
            saveIns.set("subject", billTypeName+"-"+billId+"SSC"+flowCode);
            saveIns.set("ptstarttime", new Date());
            saveIns.set("ptstatus", FlowInstEnum.PROCESSING.getValue());

            result = SaveServiceHelper.save(new DynamicObject[] {saveIns});

        }catch (Exception e){
            // Any failure while building or saving is logged and reported as -1, the same value
            // findParTaskIns uses for an absent instance.
            log.error("创建并行任务实例并写库异常："+ e.getMessage(),e);
            return -1L;
        }
        // The first saved object's primary key is the new instance id returned to
        // CreateParTaskIns.
        return (Long) ((DynamicObject)result[0]).getPkValue();
    }
}
