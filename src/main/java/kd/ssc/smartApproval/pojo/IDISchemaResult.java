package kd.ssc.smartApproval.pojo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.smartApproval.enums.IDISchemaStatusEnum;
import kd.ssc.smartApproval.enums.IsPassEnum;
import kd.ssc.task.dto.approve.DecisionResult;

/**
 * 业务单据质检结果
 **/
public class IDISchemaResult {

    /**
     * 任务id
     */
    private long taskId;

    /**
     * 单据质检得分
     */
    private long schemaScore;

    /**
     * 单据质检执行结果
     */
    private IDISchemaStatusEnum schemaStatus;

    /**
     * 单据质检规则检查项是否通过的预测值
     */
    private IsPassEnum schemaPass;

    /**
     * Score used by setBy when the decision carries none.
     */
    public final static long defaultScore = -1;

    private final static Log LOG = LogFactory.getLog(IDISchemaResult.class.getSimpleName());

    public IDISchemaResult(long taskId) {
        this.taskId = taskId;
    }

    /**
     * The score is unboxed into a primitive field, so passing a null score throws
     * NullPointerException.
     */
    public IDISchemaResult(long taskId, Long schemaScore, IDISchemaStatusEnum schemaStatus, IsPassEnum schemaPass) {
        this.taskId = taskId;
        this.schemaScore = schemaScore;
        this.schemaStatus = schemaStatus;
        this.schemaPass = schemaPass;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Never returns null because the field is primitive; an unset score reads 0, not defaultScore.
     */
    public Long getSchemaScore() {
        return schemaScore;
    }

    public void setSchemaScore(Long schemaScore) {
        this.schemaScore = schemaScore;
    }

    public IDISchemaStatusEnum getSchemaStatus() {
        return schemaStatus;
    }

    public void setSchemaStatus(IDISchemaStatusEnum schemaStatus) {
        this.schemaStatus = schemaStatus;
    }

    public IsPassEnum getSchemaPass() {
        return schemaPass;
    }

    public void setSchemaPass(IsPassEnum schemaPass) {
        this.schemaPass = schemaPass;
    }

    /**
     * 工单id查询 智能质检结果
     * @param taskIds taskIds
     * @return 智能质检结果 视图
     */
    public static Map<Long, IDISchemaResult> getSchemaResult(Collection<Long> taskIds) {
        // Tasks with no stored row are absent from the map; if two rows share a taskid, the later
        // one wins.
        Map<Long, IDISchemaResult> result = new HashMap<>(taskIds.size());
        QFilter qTaskId = new QFilter("taskid", "in", taskIds);
        DynamicObjectCollection schemaStatusCol = QueryServiceHelper.query("task_idischema_result",
                "taskid,schemastatus,schemascore,schemapass", qTaskId.toArray());
        if (schemaStatusCol != null) {
            for (DynamicObject dynamicObject : schemaStatusCol) {
                long taskId = dynamicObject.getLong("taskid");
                String status = dynamicObject.getString("schemastatus");
                long schemaScore = dynamicObject.getLong("schemascore");
                boolean pass = dynamicObject.getBoolean("schemapass");
                IsPassEnum schemaPass = pass ? IsPassEnum.pass : IsPassEnum.unPass;
                IDISchemaStatusEnum schemaStatus = IDISchemaStatusEnum.fromValue(status);
                IDISchemaResult idiSchemaResult = new IDISchemaResult(taskId, schemaScore, schemaStatus, schemaPass);
                result.put(taskId, idiSchemaResult);
            }
        }
        return result;
    }

    /**
     * Returns null when the task has no stored result.
     */
    public static IDISchemaResult getSchemaResult(Long taskId) {
        return getSchemaResult(Collections.singleton(taskId)).get(taskId);
    }
    /**
     * When no row exists, this returns a new, unsaved object with only taskid set, so save inserts
     * instead of updating.
     */
    public DynamicObject getIDISchemaResultDO() {
        QFilter[] qFilters = new QFilter("taskid", "=", taskId).toArray();
        DynamicObject resultObject = BusinessDataServiceHelper.loadSingle("task_idischema_result", qFilters);
        if (resultObject == null) {
            resultObject = BusinessDataServiceHelper.newDynamicObject("task_idischema_result");
            resultObject.set("taskid", taskId);
        }
        return resultObject;
    }

    public void save() {
        // A history row pointing at this task marks it finished; then nothing is written and only
        // an error is logged.
        QFilter[] qFilters = new QFilter("sourcetaskid", "=", taskId).toArray();
        boolean exists = QueryServiceHelper.exists("task_taskhistory", qFilters);
        if (exists) {
            LOG.error("已完成的任务不允许更新洞察结果。sourcetaskid：" + taskId);
            return;
        }
        DynamicObject idiSchemaResultDO = getIDISchemaResultDO();
        // A null status or pass keeps the stored value, but the score is always written, even 0 or
        // -1.
        if (schemaStatus != null) {
            idiSchemaResultDO.set("schemastatus", schemaStatus.getValue());
        }
        idiSchemaResultDO.set("schemascore", schemaScore);
        if (schemaPass != null) {
            idiSchemaResultDO.set("schemapass", schemaPass.getCode());
        }
        SaveServiceHelper.save(new DynamicObject[]{idiSchemaResultDO});
    }

    public void setBy(DecisionResult decisionResult) {
        // A null decision leaves every field unchanged.
        if (decisionResult == null) {
            return;
        }
        this.schemaPass = decisionResult.isSucess() ? IsPassEnum.pass : IsPassEnum.unPass;
        this.schemaScore = decisionResult.getScore() == null ? IDISchemaResult.defaultScore : decisionResult.getScore();
        this.schemaStatus = IDISchemaStatusEnum.fromValue(decisionResult.getStatus());
    }

    /**
     * Throws NullPointerException while schemaPass is unset.
     */
    public String getVectorValue() {
        return schemaPass.getCode();
    }


    /**
     * 是否通过，质检未成功时返回null
     * @return 是否通过
     */
    public Boolean isPass() {
        // A pass or fail verdict is returned only for SUCCESS or OLD_VERSION; any other status
        // gives null.
        if (isSchemaSuccess()) {
            return this.schemaPass == IsPassEnum.pass;
        }
        return null;
    }

    public boolean isSchemaSuccess() {
        return this.schemaStatus == IDISchemaStatusEnum.OLD_VERSION || this.schemaStatus == IDISchemaStatusEnum.SUCCESS;
    }


    /**
     * 获取智能质检建议详情
     * @return 智能质检建议详情
     */
    public String getSuggestDetail() {
        Boolean pass = isPass();
        // No suggestion text is given unless the check succeeded.
        if (pass == null) {
            return "";
        }
        if (pass) {
            return ResManager.loadKDString("当前单据所有规则检查项审核通过。", "IDISchemaResult_1", "ssc-task-common");
        }
        return ResManager.loadKDString("当前单据存在部分规则检查项审核不通过。", "IDISchemaResult_0", "ssc-task-common");
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IDISchemaResult that = (IDISchemaResult) o;
        // equals and hashCode use the same four fields; keep them in step.
        return taskId == that.taskId && schemaScore == that.schemaScore && schemaStatus == that.schemaStatus && schemaPass == that.schemaPass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId, schemaScore, schemaStatus, schemaPass);
    }

    @Override
    public String toString() {
        return "IDISchemaResult{" +
                "taskId=" + taskId +
                ", schemaScore=" + schemaScore +
                ", schemaStatus=" + (schemaStatus == null ? "null" : schemaStatus.getValue()) +
                ", schemaPass=" + (schemaPass == null ? "null" : schemaPass.getText()) +
                '}';
    }
}
