/*
 * Creates shared-service tasks for a business document by matching it to a configured task bill
 * type and calling the task microservice once per task type. Both public entry points lead into
 * createTask4HRActivity, which loads the document header and picks the bill type with effective
 * status "1" whose organization mapping field on the document falls in its applicable organization
 * range. It then reads that bill type's task types through raw SQL, keeps only those whose task
 * level equals the requested level, and creates one task for each. Every failure is raised as a
 * KDException under a single error code with a localized message.
 */
package kd.ssc.task.create;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.ssc.enums.TaskFieldConfigEnum;
import kd.ssc.enums.TaskSourceTypeEnum;

public class CreateTaskWrapper {
    /**
     * Error code shared by every KDException thrown here, so callers can tell these failures apart
     * from other exceptions.
     */
    private static final Log LOG = LogFactory.getLog(CreateTaskWrapper.class);
    private static final String EXCEPTION_ERROR_CODE = "workFlowCreateSSCTaskException";

    /**
     * Flow element type counted by getCountOfSSCNodeInDef.
     */
    private static final String SSCNODE_WFKEY = "SSCApprove";

    /**
     * Selects task type ids from the child rows that belong to the bill type whose id is bound to
     * the single parameter. The ftaskoriginal filter is a string comparison against '9', not a
     * numeric one.
     */
    private static final String QUERY_TASKTYPE_SQL =
            "select ftasktypeid,ftaskoriginal from t_tk_taskbillchild where fid in(select fchildpkid from t_tk_taskrulebill where fid = ?) and ftaskoriginal<'9'";

    /**
     * 创建共享任务，paramMap参数包含如下：
     * 业务单据实体名称：key="entityNumber"、<br/>
     * 业务单据id：key="billId"、<br/>
     * 流程定义id：key="wfDefinitionId"、<br/>
     * 流程历史任务id：key="wfTaskId"、<br/>
     * 单据流程图属性设置的任务级次：key="taskLevel"<br/>
     * 来源类型（可选，默认"1"）：key="sourceType"<br/>
     * @param paramMap 输入的参数
     * @return 包含生成的任务id（key="taskId"）的map
     */
    public Map<String, Object> createTask4HRActivity(Map<String, Object> paramMap){
        // Only the "taskId" key is ever put into this map.
        Map<String, Object> resultMap = new HashMap<>(8);
        // Stays 0 when the create mode is not "1", so callers then receive taskId 0 and no task is
        // created.
        Long taskId = 0L;
        // 取业务单据的实体名称
        String entityNumber = (String) paramMap.get("entityNumber");
        // 取业务单据的id
        Long billId = (Long)paramMap.get("billId");
        // 取流程定义id输入的参数
        Long processDefinitionId = (Long) paramMap.get("wfDefinitionId");
        // 取流程图节点设置的任务级次
        int taskLevel = (Integer) paramMap.get("taskLevel");
        Map<String, Object> extParams = new HashMap<>(8);
        // wfTaskId is passed through to the microservice unchanged, including when it is null.
        extParams.put("wfTaskId", paramMap.get("wfTaskId"));
        //来源类型标志，未传入时默认为"1"
        Object sourceType = paramMap.get("sourceType") == null ? TaskSourceTypeEnum.HR_ACTIVITY.getValue() : paramMap.get("sourceType");
        extParams.put("sourceType",sourceType);

        // Returns the bill type row with id and createtaskmodel. The "0" mode has already been
        // rejected inside matchTaskBillType.
        DynamicObject billType = matchTaskBillType(entityNumber, billId, processDefinitionId);
        if(billType != null){
            long billTypeId = billType.getLong("id");
            String createTaskModel = billType.getString("createtaskmodel");
            Map<String, Object> objectMap = getTaskTypeIds(billTypeId);
            // getTaskTypeIds always stores a non-null HashSet under this key, so the cast and the
            // size check are safe to call.
            HashSet<Long> taskTypeIds = (HashSet<Long>) objectMap.get("taskTypeIds");
            if(taskTypeIds.size() < 1){
                ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,
                        String.format(ResManager.loadKDString("\u8be5\u5355\u636e\u5339\u914d\u5230\u7684\u4e1a\u52a1\u5355\u636e\u672a\u914d\u7f6e\u5355\u636e\u4efb\u52a1\uff0c\u8bf7\u68c0\u67e5\u3002\u8fdb\u5165\u5171\u4eab\u5931\u8d25\u7684\u5355\u636eid\u4e3a\uff1a%1$s, \u5355\u636e\u5b9e\u4f53\u4e3a\uff1a%2$s\uff0c\u5339\u914d\u5230\u7684\u4e1a\u52a1\u5355\u636eid\u4e3a\uff1a%3$s\u3002",
                                "CreateTaskTestListener_10",
                                "ssc-task-common"),
                                billId,entityNumber, billTypeId));
                throw new KDException(errorCode);
            }
            // Tasks are created only in mode "1". Any other mode that passed matchTaskBillType
            // skips creation and returns taskId 0.
            if("1".equals(createTaskModel)){
                // For example, taskLevel 2 keeps only task types whose stored tasklevel string is
                // "2". If none match, the method throws instead of returning an empty result.
                HashSet<Long> matchedTaskTypes = matchTaskTypeByTaskLevel(taskTypeIds, taskLevel);
                if(matchedTaskTypes.size() < 1){
                    ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,
                            String.format(ResManager.loadKDString("\u672a\u5728\u4e1a\u52a1\u5355\u636e\u4e2d\u627e\u5230\u8be5\u5171\u4eab\u8282\u70b9\u914d\u7f6e\u7684\u4efb\u52a1\u7ea7\u6b21\u7684\u5355\u636e\u4efb\u52a1\uff0c\u8bf7\u68c0\u67e5\u3002\u4e1a\u52a1\u5355\u636eid\u4e3a\uff1a%1$s\uff0c\u5de5\u4f5c\u6d41\u8bbe\u7f6e\u7684\u4efb\u52a1\u7ea7\u6b21\u4e3a\uff1a%2$s\u3002",
                                    "CreateTaskTestListener_13",
                                    "ssc-task-common"),
                                    billTypeId, taskLevel));
                    throw new KDException(errorCode);
                }
                taskId = createTaskByMService(billId, billTypeId, matchedTaskTypes, extParams);
            }
            resultMap.put("taskId",taskId);
        }else{
            ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,
                    ResManager.loadKDString( "\u8be5\u5355\u636e\u6d41\u7a0b\u91c7\u7528\u4e86\u5355\u5171\u4eab\u8282\u70b9\u6a21\u5f0f\uff0c\u4f46\u4e0d\u5b58\u5728\u751f\u6548\u6216\u5728\u9014\u7684\u5171\u4eab\u521b\u5efa\u4efb\u52a1\u6a21\u5f0f\u7684\u4e1a\u52a1\u5355\u636e\u3002",
                            "CreateTaskTestListener_9", "ssc-task-common"));
            throw new KDException(errorCode);
        }

        return resultMap;
    }

    /**
     * Overwrites "sourceType" in the caller's own map before delegating, so the caller sees that
     * change after the call.
     */
    public Map<String, Object> createTask4HRNotActivity(Map<String, Object> paramMap){
        //声明来源类型标志为：不在流程上发起的共享
        paramMap.put("sourceType", TaskSourceTypeEnum.HR_NOT_ACTIVITY.getValue());
        return createTask4HRActivity(paramMap);
    }

    /**
     * 调用创建共享任务的共享微服务。
     * @param billId 业务单据id
     * @param billTypeId 业务单据类型
     * @param taskTypeIds 任务类型id集
     * @param extParams 其他参数
     * @return 生成的任务id
     */
    private long createTaskByMService(Long billId, Long billTypeId,
                                      HashSet<Long> taskTypeIds, Map<String, Object> extParams){
        // Overwritten on each loop pass, so the returned id comes from whichever task type the
        // HashSet yields last.
        Long taskId = 0L;
        List<Long> createFailTaskTypeIds = new ArrayList<>();
        for(Long taskTypeId : taskTypeIds){
            // A return value of 0 is treated as a failed creation. The loop still tries the
            // remaining types before the failure check below.
            taskId = new CreateTaskByMService().createTask(taskTypeId,billTypeId,Long.toString(billId),extParams);
            if(taskId == 0L){
                createFailTaskTypeIds.add(taskTypeId);
            }
        }
        // 任一任务类型的任务创建失败时抛出异常。
        if(createFailTaskTypeIds.size() > 0){
            ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE, String.format(ResManager.loadKDString(
                    "\u8c03\u7528\u5171\u4eabssc\u5fae\u670d\u52a1\u65b9\u6cd5createParTaskByWf\u521b\u5efa\u6765\u6e90\u4e3a\u5de5\u4f5c\u6d41\u7684\u5171\u4eab\u4efb\u52a1\u5931\u8d25\u3002\u8fdb\u5165\u5171\u4eab\u5931\u8d25\u7684\u5355\u636eId\u4e3a\uff1a%1$s\uff0c\u4f7f\u7528\u7684\u4e1a\u52a1\u5355\u636eid\u4e3a\uff1a%2$s\uff0c\u521b\u5efa\u5931\u8d25\u7684\u4efb\u52a1\u7c7b\u578bid\u96c6\u4e3a\uff1a%3$s\u3002",
                    "CreateTaskTestListener_12",
                    "ssc-task-common"),
                    billId, billTypeId,createFailTaskTypeIds));
            throw new KDException(errorCode);
        }
        return taskId;
    }

    private DynamicObject matchTaskBillType(String entityNumber, Long billId, Long processDefinitionId){
        // Loads only the document's header fields. That is enough for the organization lookup in
        // getFitTaskBillType.
        DynamicObject billData = BusinessDataServiceHelper.loadHead(billId, EntityMetadataCache.getDataEntityType(entityNumber));
        // Searches only bill types with effective status "1". This method throws itself when
        // nothing fits, so the id it returns always has a match.
        long effectiveBillTypeId = getFitTaskBillType(entityNumber, billData, "1");
        // Re-queries the chosen bill type to read createtaskmodel, which the matching query does
        // not select.
        DynamicObject billTypeDyo = QueryServiceHelper.queryOne("task_taskbill", "id,createtaskmodel",
                new QFilter[]{new QFilter("id","=", effectiveBillTypeId)});
        if(billTypeDyo == null){
            ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,
                    String.format(ResManager.loadKDString("\u672a\u5728\u4efb\u4e00\u5171\u4eab\u4e2d\u5fc3\u4e0b\uff0c\u627e\u5230\u751f\u6548\u7684\u4e1a\u52a1\u5355\u636e\u3002\u8fdb\u5165\u5171\u4eab\u5931\u8d25\u7684\u5355\u636eId\u4e3a\uff1a%1$s, \u5355\u636e\u5b9e\u4f53\u4e3a\uff1a%2$s",
                            "CreateTaskTestListener_5",
                            "ssc-task-common"), billId,entityNumber));
            throw new KDException(errorCode);
        }
        String createTaskModel = billTypeDyo.getString("createtaskmodel");
        // Mode "0" is rejected here, so callers only ever receive bill types in other modes.
        if("0".equals(createTaskModel)){
            ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,
                    ResManager.loadKDString(
                            "\u8be5\u5171\u4eab\u8282\u70b9\u914d\u7f6e\u4e86\u4efb\u52a1\u7ea7\u6b21\u53c2\u6570\u4f46\u672a\u5728\u4efb\u4e00\u5171\u4eab\u4e2d\u5fc3\u4e0b\u627e\u5230\u9002\u914d\u7684\u5de5\u4f5c\u6d41\u6a21\u5f0f\u5171\u4eab\u4e1a\u52a1\u5355\u636e\u3002",
                            "CreateTaskTestListener_7",
                            "ssc-task-common"));
            throw new KDException(errorCode);
        }
        return billTypeDyo;
    }
    /**
     * 根据任务共享创建规则对应的实体编码和生效状态，计算当前单据的任务共享创建规则id
     * @param effectiveStatus “1”生效，“2”在途生效
     */
    private long getFitTaskBillType(String entityNumber, DynamicObject billData, String effectiveStatus){
        // Produces one row per entry field configured as the organization field, for each bill
        // type bound to this entity with the given status. A bill type can therefore appear more
        // than once.
        DynamicObjectCollection taskBillTypes = QueryServiceHelper.query("task_taskbill", "id,entryentityfield.sourcefieldnumber sourcefieldnumber",
                new QFilter[]{new QFilter("bindbill.number", "=", entityNumber),new QFilter("entryentityfield.fieldconfiguration", "=", TaskFieldConfigEnum.ORG.getFieldKey()),
                        new QFilter("effective", "=", effectiveStatus)});
        if(taskBillTypes.size() < 1){
            String errorMsg;
            // The two branches pick different localized messages, and only the else branch formats
            // in the combo name of the status.
            if("2".equals(effectiveStatus)){
                errorMsg = String.format(ResManager.loadKDString(
                        "\u8be5\u5355\u636e\u7684\u5de5\u4f5c\u6d41\u5171\u4eab\u5ba1\u6838\u8282\u70b9\u672a\u914d\u7f6e\u4efb\u52a1\u7ea7\u6b21\uff08tasklevel\uff09\u503c\uff0c\u521b\u5efa\u4efb\u52a1\u65f6\u5339\u914d\u5230\u201c\u4efb\u52a1\u521b\u5efa\u6a21\u5f0f\u201d\u4e3a\u201c\u5de5\u4f5c\u6d41\u521b\u5efa\u201d\u7684\u4e1a\u52a1\u5355\u636e\uff0c\u9700\u5728\u5de5\u4f5c\u6d41\u5171\u4eab\u5ba1\u6279\u8282\u70b9\u8bbe\u7f6e\u4efb\u52a1\u7ea7\u6b21\u503c\uff0c\u6216\u8005\u8bbe\u7f6e\u4e00\u6761\u201c\u4efb\u52a1\u521b\u5efa\u6a21\u5f0f\u201d\u4e3a\u201c\u5171\u4eab\u4e2d\u5fc3\u521b\u5efa\u4efb\u52a1\u201d\uff0c\u201c\u6765\u6e90\u5355\u636e\u201d\u4e3a%s\uff0c\u4e14\u751f\u6548\u72b6\u6001\u4e3a\u201c\u5728\u9014\u751f\u6548\u201d\u7684\u4e1a\u52a1\u5355\u636e\u3002",
                        "CreateTaskTestListener_15",
                        "ssc-task-common"), entityNumber);
            }else{
                errorMsg = String.format(ResManager.loadKDString("\u672a\u67e5\u8be2\u4e00\u6761\u6765\u6e90\u5355\u636e\u4e3a%1$s\uff0c\u751f\u6548\u72b6\u6001\u4e3a%2$s\u4e14\u542b\u6709\u7ec4\u7ec7\u6620\u5c04\u5b57\u6bb5\u7684\u4e1a\u52a1\u5355\u636e\u3002",
                        "CreateTaskTestListener_14",
                        "ssc-task-common"),
                        entityNumber, getNameOfComboByValue(effectiveStatus));
            }
            ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,errorMsg);
            throw new KDException(errorCode);
        }
        // If a bill type has several organization entries, the merge function keeps the first
        // field key and drops the rest. The result is a HashMap, so the candidate order below is
        // unspecified.
        Map<Long, String> orgFiledMap = taskBillTypes.stream()
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString("sourcefieldnumber"),(v1, v2) -> v1));

        // Returns one row per applicable organization of each candidate bill type, which the loop
        // below groups into a set per bill type id.
        DynamicObjectCollection applyOrgCollection = QueryServiceHelper.query("task_taskbill",
                "id,sscbillorgpar.fbasedataid sscbillorgpar",
                new QFilter[]{new QFilter("id", "in", orgFiledMap.keySet())});
        Map<Long, Set<Long>> billTypeApplyOrgMap = new HashMap<>(16);
        for(DynamicObject applyOrg : applyOrgCollection){
            Long billTypeId = applyOrg.getLong("id");
            Long applyOrgId = applyOrg.getLong("sscbillorgpar");
            billTypeApplyOrgMap.computeIfAbsent(billTypeId,
                    k -> new HashSet<>(16)).add(applyOrgId);
        }
        // Returns the first candidate, in map iteration order, whose organization from the
        // document is in its applicable set. When several candidates match, which one wins is not
        // fixed.
        for(Map.Entry<Long, String> item : orgFiledMap.entrySet()){
            Long billTypeId = item.getKey();
            String orgFieldKey = item.getValue();
            long mainOrgId = getMainOrgId(billData, orgFieldKey);
            // A zero organization id means the field was empty, unset, or unresolvable. That
            // candidate is only logged and skipped, and the loop goes on to the next.
            if(mainOrgId != 0L){
                if(billTypeApplyOrgMap.get(billTypeId).contains(mainOrgId)){
                    return billTypeId;
                }
            }else{
                LOG.info(String.format("\u83b7\u53d6\u5355\u636e\u4e3b\u4e1a\u52a1\u7ec4\u7ec7\u9519\u8bef\uff1a\u4f9d\u636eid\u4e3a%s\u7684\u4e1a\u52a1\u5355\u636e\u914d\u7f6e\u7684\u7ec4\u7ec7\u6620\u5c04\u5b57\u6bb5\u4ece\u5b9e\u4f53%s\u7684\u5355\u636e%s\u83b7\u53d6\u7ec4\u7ec7\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u3002",
                        billTypeId, entityNumber, billData.getPkValue()));
            }
        }
        // Reached only when no candidate matched. The two messages again depend on the effective
        // status.
        String errorMsg;
        if("2".equals(effectiveStatus)){
            errorMsg = ResManager.loadKDString("\u8be5\u5355\u636e\u6d41\u7a0b\u914d\u7f6e\u4e86\u5355\u5171\u4eab\u5ba1\u6838\u8282\u70b9\uff0c\u4f46\u662f\u672a\u914d\u7f6e\u4efb\u52a1\u7ea7\u6b21\uff0c\u6839\u636e\u4efb\u52a1\u521b\u5efa\u903b\u8f91\u5339\u914d\u5728\u9014\u751f\u6548\u72b6\u6001\u7684\u4e1a\u52a1\u5355\u636e\uff0c\u627e\u5230\u4e86\u6765\u6e90\u5355\u636e\u4e3a%s\u7684\u4e1a\u52a1\u5355\u636e\u4e3a\u5728\u9014\u751f\u6548\u72b6\u6001\uff0c\u4f46\u662f\u65e0\u5339\u914d\u7684\u9002\u7528\u7ec4\u7ec7\u8303\u56f4\uff0c\u8bf7\u68c0\u67e5\u5728\u9014\u751f\u6548\u72b6\u6001\u7684\u4e1a\u52a1\u5355\u636e\u4e2d\u7ec4\u7ec7\u5b57\u6bb5\u914d\u7f6e\u5bf9\u5e94\u7684\u503c\uff0c\u662f\u5426\u5305\u542b\u5728\u9002\u7528\u7ec4\u7ec7\u8303\u56f4\u4e2d\u3002",
                    "CreateTaskTestListener_16",
                    "ssc-task-common");
        }else{
            errorMsg = ResManager.loadKDString( "\u627e\u5230\u4e86\u751f\u6548\u72b6\u6001\u7684\u4e1a\u52a1\u5355\u636e\u6765\u6e90\u5355\u636e\u4e3a%s\uff0c\u4f46\u662f\u65e0\u5339\u914d\u7684\u9002\u7528\u7ec4\u7ec7\u8303\u56f4\uff0c\u8bf7\u68c0\u67e5\u751f\u6548\u72b6\u6001\u7684\u4e1a\u52a1\u5355\u636e\u4e2d\u7ec4\u7ec7\u5b57\u6bb5\u914d\u7f6e\u5bf9\u5e94\u7684\u503c\uff0c\u662f\u5426\u5305\u542b\u5728\u9002\u7528\u7ec4\u7ec7\u8303\u56f4\u4e2d\u3002",
                    "CreateTaskTestListener_17",
                    "ssc-task-common");
        }
        ErrorCode errorCode = new ErrorCode(EXCEPTION_ERROR_CODE,errorMsg);
        // The entity number is passed as an extra exception argument, besides the localized
        // message.
        throw new KDException(errorCode,entityNumber);
    }


    /**
     * Resolves the organization id referenced by the document field named orgFieldKey, and returns
     * 0 for every case it cannot resolve.
     */
    private long getMainOrgId(DynamicObject billData, String orgFieldKey){
        if(StringUtils.isEmpty(orgFieldKey)){
            return 0L;
        }
        Object orgObj = billData.get(orgFieldKey);
        if(orgObj == null){
            return 0L;
        }else if(orgObj instanceof DynamicObject){
            return ((DynamicObject)orgObj).getLong("id");
        }else if(orgObj instanceof String){
            DynamicObject orgRel = ORM.create().queryOne("bos_org", "id",
                    new QFilter[]{new QFilter("name","=", orgObj.toString())});
            if(orgRel != null){
                return orgRel.getLong("id");
            }
        }
        return 0L;
    }
    /**
     * 取流程图中类型为“SSCApprove”的节点的数量。
     */
    private int getCountOfSSCNodeInDef(Long processDefinitionId){
        // Counts the process definition's elements whose type equals SSCNODE_WFKEY. For example,
        // two such nodes give 2.
        List<WFFlowElement> elements = WorkflowServiceHelper
                .getProcElementsByProcDefId(processDefinitionId);
        int result = 0;
        for (WFFlowElement element : elements){
            if(SSCNODE_WFKEY.equals(element.getType())) {
                result = result +1;
            }
        }
        return result;
    }
    /**
     * 取共享节点下配置的所有任务类型id。
     * @param billTypeId 业务单据id。
     * @return Map<String, Object>
     * 参数名key:taskTypeIds value: HashSet<Long>
     */
    private Map<String, Object> getTaskTypeIds(Long billTypeId){
        // Wraps the set in a map under the single key "taskTypeIds", which the caller casts back
        // to HashSet.
        Map<String, Object> result = new HashMap<>(2);
        HashSet<Long> taskTypeIds = new HashSet<>();
        SqlParameter[] params = new SqlParameter[1];
        // The bill type id is bound as a BIGINT to the one placeholder in QUERY_TASKTYPE_SQL.
        params[0] = new SqlParameter("fid", Types.BIGINT, billTypeId);
        // Query key built from the class's toString plus a method label. It identifies the DataSet
        // query and plays no part in the SQL.
        String algoKey = getClass() + ".getTaskTypeByBillTypeId()";
        // try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet taskTypeDataSet = DB.queryDataSet(algoKey, DBRoute.of("ssc"), QUERY_TASKTYPE_SQL, params)) {
            if (taskTypeDataSet.hasNext()) {
                for (Row row : taskTypeDataSet) {
                    row.getString("ftaskoriginal");
                    Long taskTypeId = row.getLong("ftasktypeid");
                    // Rows with task type id 0 are skipped, and the HashSet drops duplicate ids
                    // returned by several child rows.
                    if (!taskTypeId.equals(0L)) {
                        taskTypeIds.add(taskTypeId);
                    }
                }
            }
        }
        result.put("taskTypeIds", taskTypeIds);
        return result;
    }

    /**
     * 提供所有任务类型id，比较其任务级次值是否与传入的任务级次一致，取符合条件的任务类型id。
     * @param allTaskTypes 所有任务类型id
     * @param taskLevel 任务级次
     */
    private HashSet<Long> matchTaskTypeByTaskLevel(HashSet<Long> allTaskTypes, int taskLevel){
        HashSet<Long> result = new HashSet<>();
        // The level is compared as text because tasklevel is read with getString. For example, int
        // 3 becomes "3", so a stored "03" would not match.
        String taskLevelStr = String.valueOf(taskLevel);
        // The "in" filter limits the query to the given task type ids. Ids that have no
        // task_tasktype row simply produce no match.
        QFilter idFilter = new QFilter("id", "in", allTaskTypes);
        DynamicObjectCollection taskTypes = QueryServiceHelper.query("task_tasktype",
                "id,tasklevel", idFilter.toArray());
        for(DynamicObject taskType : taskTypes){
            if(taskLevelStr.equals(taskType.getString("tasklevel"))){
                result.add(taskType.getLong("id"));
            }
        }
        return result;
    }

    /**
     * Turns an effective-status value into the text that ComboProp.getItemByName returns for it,
     * for use in error messages. It returns the value unchanged when the property lookup gives
     * null.
     */
    private String getNameOfComboByValue(String value){
        ComboProp comboProp = (ComboProp)EntityMetadataCache.getDataEntityType("task_taskbill").getProperty("effective");
        if(comboProp != null) {
            return comboProp.getItemByName(value);
        }else{
            return value;
        }
    }
}
