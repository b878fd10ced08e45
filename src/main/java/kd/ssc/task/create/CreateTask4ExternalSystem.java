/*
 * Creates a shared-service task from a map sent by an external system. createTask keeps the map in
 * param and runs the inherited creation flow. The overridden hooks read that map to pick the bill
 * type by organization, the task type by its position in the bill type's entry rows, the main
 * organization, the applicant, workflow ids, the image link, attachments and extension parameters.
 * Bill data in the map becomes a DynamicObject through a recursive walk of the entity's
 * properties. After the task exists, afterCreateTask saves the extension parameters and queues one
 * attachment message per attachment, and any failure during creation is written to a task log
 * record and then rethrown.
 */
package kd.ssc.task.create;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.BizLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.sysint.servicehelper.SysIntegrationServiceHelper;
import kd.ssc.enums.RespCodeEnum;
import kd.ssc.enums.Source;
import kd.ssc.exception.ExceptionUtil;
import kd.ssc.exception.TaskErrorCodeEnum;
import kd.ssc.exception.TaskKDExcetptionUtil;
import kd.ssc.task.dto.TaskLogRecordDTO;
import kd.ssc.task.face.ICreateTask4ExternalSystem;
import kd.ssc.task.face.TaskLogFacade;
import kd.ssc.task.ierp.TaskLogFacadeImpl;

public class CreateTask4ExternalSystem extends AbstractCreateTask implements ICreateTask4ExternalSystem {
    /*
     * 创建Task参数
     */
    protected Map<String, Object> param;

    /*
     * 附件Id列表
     */
    protected List<Map<String, Object>> attachmentIds;

    /*
     * *扩展参数
     */
    protected String extParam;

    private static final Log log = LogFactory.getLog(CreateTask4ExternalSystem.class);

    @Override
    public long createTask(final Map<String, Object> param) {
        // A null or empty map creates nothing and returns 0 instead of throwing, so callers must
        // treat 0 as no task.
        if ((param == null) || param.isEmpty()) {
            log.error("param is null or empty");
            return 0L;
        }
        log.info("Create Task By External,param : " + param);
        // Stored before super.createTask() because every overridden hook below reads its keys from
        // this field.
        this.param = param;
        try {
            return super.createTask();
        } catch (Exception e) {
            // The record uses the KDException error code when there is one and the message
            // otherwise, with 1000 passed as the limit to ExceptionUtil.getStackTrace. It is keyed
            // by the billType and billId entries, and string concatenation turns a missing entry
            // into the text null.
            TaskLogRecordDTO tlr = TaskLogRecordDTO.builder()
                    .appId("ssc-task")
                    .errorMsg(e instanceof KDException ? ((KDException) e).getErrorCode().getCode() : e.getMessage())
                    .errorStack(ExceptionUtil.getStackTrace(e, 1000))
                    .respCode(RespCodeEnum.create_task_error.getValue())
                    .voucher(param.get("billType") + "")
                    .voucherId(param.get("billId") + "")
                    .method("kd.ssc.task.create.CreateTask4ExternalSystem.createTask")
                    .param(param)
                    .retry(false)
                    .type("CreateTask4ExternalSystem")
                    .build();
            // 记录日志
            TaskLogFacade taskLogFacade = new TaskLogFacadeImpl();
            taskLogFacade.saveTaskLogRecord(tlr);
            log.error("kd.ssc.task.create.CreateTask4ExternalSystem.createTask# Create Task By External error : " + param, e);
            // Rethrown after the record is saved, so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * 更新审批通过附件ID map转换附件列表
     *
     * @param taskID 创建任务id
     */
    protected void syncAttachment(final Long taskID) {
        // Reads the file names already attached to the bound bill's attachmentpanel and puts the
        // whole name set into every message under fileName, next to the incoming attachment map,
        // the bill number, the bill id and the task id as text.
        try {
            // 获取业务单据附件，根据文件名判断是否有重复
            List<Map<String, Object>> oldList = AttachmentServiceHelper.getAttachments(
                    billType.getString("bindbill.number"), billID, "attachmentpanel");
            Set<String> fileNames = new HashSet<>(16);
            for (Map<String, Object> map : oldList) {
                fileNames.add((String) map.get("name"));
            }

            // Existing attachments are fetched even when there are no new ones; a null list ends
            // the method without sending anything.
            if (attachmentIds == null) {
                return;
            }
            for (Map<String, Object> attachIDMap : attachmentIds) {
                Map<String, Object> mqCusMap = new HashMap<>();
                mqCusMap.put("fileName", fileNames);
                mqCusMap.put("attachIDMap", attachIDMap);
                mqCusMap.put("bindbillNumber", billType.getString("bindbill.number"));
                mqCusMap.put("billID", billID);
                mqCusMap.put("taskID", "" + taskID);
                log.info("attachID : " + attachIDMap.get("id"));
                log.info("入队MQ");
                // A new publisher is created for each attachment and closed in finally. A publish
                // failure is only logged, and the loop goes on to the next attachment.
                MessagePublisher pub = MQFactory.get().createSimplePublisher("ssc", "kd.ssc.task.eas.ssc_attachment");
                log.info("创建MQ成功");
                try {
                    pub.publish(mqCusMap);
                } catch (Exception e) {
                    log.error("调用MQ失败", e);
                } finally {
                    pub.close();
                }
            }
        } catch (Exception e) {
            // Any other failure, such as reading existing attachments or creating the publisher,
            // is rethrown as a KDException with the attachment-sync error code.
            throw TaskKDExcetptionUtil.createKDException(e,
                    TaskErrorCodeEnum.C_EXTERNALSYSTEM_SYNCATTA_EXCEPTION.getCode(),
                    ResManager.loadKDString("创建任务后同步附件失败。", "CreateTask4ExternalSystem_0", "ssc-task-common"));
        }
    }

    /**
     * 保存外部系统扩展参数
     *
     * @param taskID 创建任务id
     */
    private void saveExtParam(final Long taskID) {
        // Writes one task_ext_param row for the new task. It holds the JSON built in
        // afterPrepareTaskData (null when the map had no extParam entry), the current user id, the
        // time and the isstoredindb flag copied from the bill type.
        try {
            DynamicObject taskExtParam = orm.newDynamicObject("task_ext_param");
            RequestContext requestContext = RequestContext.get();
            String userid = requestContext.getUserId();
            taskExtParam.set("taskid", taskID);
            taskExtParam.set("createdate", new Date());
            taskExtParam.set("creator", userid);
            taskExtParam.set("extparam_tag", extParam);
            boolean isStoreInDB = billType.getBoolean("isstoredindb");
            taskExtParam.set("isstoredindb", isStoreInDB);
            SaveServiceHelper.save(new DynamicObject[] {taskExtParam});
        } catch (Exception e) {
            // The caught exception is not passed on; the caller only gets the save-parameter error
            // code and message.
            throw TaskKDExcetptionUtil.createKDException(
                    TaskErrorCodeEnum.C_EXTERNALSYSTEM_SAVEPARAM_EXCEPTION.getCode(),
                    ResManager.loadKDString("“外部系统扩展参数”保存异常。", "CreateTask4ExternalSystem_1", "ssc-task-common"));
        }
    }

    @Override
    protected void afterPrepareTaskData() {
        // Marks the task source as external and resolves the external system by the sourceSys
        // number; without sourceSys, extenderp is not touched here.
        source = Source.ExternalSystem.getValue();
        Object sysNumberObj = param.get("sourceSys");
        if (sysNumberObj != null) {
            String sysNumber = sysNumberObj.toString();
            extenderp = orm.queryOne("bas_extenderp", new QFilter[] {new QFilter("number", "=", sysNumber)});
        }

        // The external applicant id is mapped to an internal bos_person record, and an unsaved
        // bos_user object is filled with its id, number and name. A failed lookup is only logged
        // and leaves applier unchanged.
        Object applierIdObj = param.get("applierId");
        if (applierIdObj != null) {
            String applierId = applierIdObj.toString();
            try {
                Map<String, String> innerOrgMap =
                        SysIntegrationServiceHelper.getInternalData(1L, "bos_person", applierId, null, null);
                if (innerOrgMap != null) {
                    applier = orm.newDynamicObject("bos_user");
                    applier.set("id", innerOrgMap.get("id"));
                    applier.set("number", innerOrgMap.get("number"));
                    applier.set("name", innerOrgMap.get("name"));
                }
            } catch (Exception e) {
                BizLog.log(e.getMessage());
            }
        }

        // 获取任务上的业务单据ID
        Object billIdObj = param.get("billId");
        if (billIdObj != null) {
            billID = billIdObj.toString();
        }

        Object oprtNumberObj = param.get("oprtNumber");
        // The operation defaults to audit and is replaced only when oprtNumber is present.
        executeOprt = "audit";
        if (oprtNumberObj != null) {
            executeOprt = oprtNumberObj.toString();
        }

        Object reverseOprtNumberObj = param.get("reverseOprtNumber");
        if (reverseOprtNumberObj != null) {
            reverseOprt = reverseOprtNumberObj.toString();
        }

        Object assignIdObj = param.get("workflowNode");
        if (assignIdObj != null) {
            assignID = assignIdObj.toString();
        }

        Object procinstIdObj = param.get("workflowInst");
        if (procinstIdObj != null) {
            procinstID = procinstIdObj.toString();
        }
        // The image entry must be a Map with imageNumber and imageUrl. An existing
        // task_billimagemap row with that imageNumber is re-pointed at this bill; otherwise a new
        // row is inserted, and only the insert path stores imageState's value.
        Object billImageObj = param.get("billimage");
        if (null != billImageObj) {
            // 存入单据与影像关联中间表
            Map imageMap = (Map)billImageObj;
            if (imageMap != null) {
                DynamicObject billImageMap = orm.queryOne("task_billimagemap",
                        new QFilter[] {new QFilter("imagenumber", "=", imageMap.get("imageNumber"))});
                if (null != billImageMap) {
                    billImageMap.set("billtype", billType.getString("bindbill.number"));
                    billImageMap.set("billid", billID);
                    // billData is the object built by setBillData from the billData entry when
                    // getBillType ran.
                    billImageMap.set("billnumber", this.getBillNumber(billData));
                    billImageMap.set("imageurl", imageMap.get("imageUrl"));
                    orm.update(billImageMap);
                } else {
                    billImageMap = orm.newDynamicObject("task_billimagemap");
                    billImageMap.set("billtype", billType.getString("bindbill.number"));
                    billImageMap.set("billid", billID);
                    billImageMap.set("billnumber", this.getBillNumber(billData));
                    billImageMap.set("imagenumber", imageMap.get("imageNumber"));
                    billImageMap.set("imageurl", imageMap.get("imageUrl"));
                    Map imageStateMap = (Map)imageMap.get("imageState");
                    billImageMap.set("imagestate", imageStateMap == null ? null : imageStateMap.get("value"));
                    orm.insert(billImageMap);
                }
            }
        }
        Object attachmentIdsObj = param.get("attachmentIds");
        if (attachmentIdsObj != null) {
            // The list is taken unchecked, and each element is later sent whole as attachIDMap by
            // syncAttachment.
            attachmentIds = (List<Map<String, Object>>)attachmentIdsObj;
        }
        Object extParamObj = param.get("extParam");
        if (extParamObj != null) {
            // Kept as one JSON string so saveExtParam can write it into a single field.
            extParam = SerializationUtils.toJsonString(extParamObj);
        }
    }

    /**
     * 获取业务单据类型
     */
    @Override
    protected DynamicObject getBillType() {
        // Without a billType entry the method returns null and billData is not built.
        Object billTypeNumberObj = param.get("billType");
        if (billTypeNumberObj != null) {
            String billTypeNumber = billTypeNumberObj.toString();
            // The same number names the entity type that the billData map is converted into.
            setBillData(billTypeNumber);
            QFilter bindBIllFil = new QFilter("bindbill.number", "=", billTypeNumber);
            // 查询缓存的数据"task_taskbill"
            Map<Object, DynamicObject> billTypeMap =
                BusinessDataServiceHelper.loadFromCache("task_taskbill", new QFilter[] {bindBIllFil});
            if (CollectionUtils.isEmpty(billTypeMap)) {
                throw new KDBizException(String
                    .format(ResManager.loadKDString("未找到bindbill.number为%s的共享中心业务单据", "CreateTask4ExternalSystem_2",
                        "ssc-task-common"), billTypeNumber));
            }
            //如果有多组织的话，下面循环找一个有权限的组织对应的业务单据类型
            DynamicObject org = null;
            // Several task_taskbill rows may be bound to one bill; the first whose sscbillorgpar
            // entries contain the main organization id is returned. When orgId in param resolves,
            // getMainOrg returns that organization whatever row is passed, so the same id is
            // tested against each row.
            for (DynamicObject dynObj : billTypeMap.values()) {
                org = getMainOrg(dynObj);
                if (matchSuitableOrg(dynObj, org.getLong("id"))) {
                    return dynObj;
                }
            }
            // Reached only when no row matched; the last tested organization id is logged and null
            // is returned.
            log.info("未找到组织（id = " + org.getLong("id") + "）对应的业务单据");
        }
        return null;
    }

    /**
     * 遍历业务单据与组织对应表，是否有对应的组织
     *
     * @param billType
     * @param orgId
     * @return
     */
    private boolean matchSuitableOrg(DynamicObject billType, Long orgId) {
        // Compares each entry's base data id with orgId. Example: entries for orgs 100 and 200
        // with orgId 200 return true, and an empty collection returns false.
        DynamicObjectCollection sscBillOrgParColl = billType.getDynamicObjectCollection("sscbillorgpar");
        for (DynamicObject sscBillOrgPar : sscBillOrgParColl) {
            if (
                    Long.compare(sscBillOrgPar.getLong("fbasedataid_id"),orgId) == 0
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取任务类型
     */
    @Override
    protected DynamicObject getTaskType() {
        // A task type number that is zero, negative or not parseable gives null instead of an
        // error.
        Integer taskTypeNum = getTaskTypeNum();
        if ((taskTypeNum != null) && (taskTypeNum > 0)) {
            // 获取任务类型在数据包中的id
            Long taskTypeId = getTaskTypeId(taskTypeNum);
            if (taskTypeId == null) {
                return null;
            }
            QFilter[] qFilters = new QFilter[] {new QFilter("id", "=", taskTypeId)};
            return orm.queryOne("task_tasktype", qFilters);
        }
        return null;
    }

    /**
     * 根据任务类型顺序号taskTypeNum，到业务单据配置中查出任务类型id
     *
     * @param taskTypeNum 任务类型顺序号
     * @return
     */
    private Long getTaskTypeId(Integer taskTypeNum) {
        // taskTypeNum is a 1-based position in the bill type's entryentity rows. For 2 it reads
        // row index 1; with only one row, or a row without a task type, it returns null.
        DynamicObjectCollection billEntry = billType.getDynamicObjectCollection("entryentity");
        // 业务单据没有配备这个任务类型
        if (billEntry == null || (billEntry.size() < taskTypeNum)) {
            return null;
        }
        DynamicObject taskTypeDynamicObj = billEntry.get(taskTypeNum - 1).getDynamicObject("tasktype");
        if (taskTypeDynamicObj == null) {
            return null;
        }
        return taskTypeDynamicObj.getLong("id");
    }

    /**
     * 获取任务类型顺序号，到param中获取，因为前边把任务类型顺序号传进来也是为了这里根据顺序号找到任务类型
     *
     * @return 任务类型顺序号Integer
     */
    private Integer getTaskTypeNum() {
        // The value is parsed through its string form, so 3 and "3" both give 3. A missing entry
        // becomes "null" and fails to parse, which is logged and yields null.
        Object taskTypeObj = param.get("taskType");
        Integer taskTypeNum = null;
        try {
            taskTypeNum = Integer.parseInt(String.valueOf(taskTypeObj));
        } catch (Exception e) {
            log.error(String.format("getTaskTypeNum error, msg:{%s}, taskTypeObj:{%s}", e.getMessage(), taskTypeObj));
            // 此时taskTypeNum == null
        }
        return taskTypeNum;
    }

    /**
     * 获取任务所属组织
     */
    @Override
    protected DynamicObject getMainOrg(DynamicObject billType) {
        // The external orgId is mapped to an internal bos_org and returned as a new, unsaved
        // object carrying only id, number and name. A failed or empty lookup falls back to the
        // inherited choice based on the bill type.
        Object orgIdObj = param.get("orgId");
        if (orgIdObj != null) {
            String orgId = orgIdObj.toString();
            try {
                Map<String, String> innerOrgMap =
                        SysIntegrationServiceHelper.getInternalData(1L, "bos_org", orgId, null, null);
                if ((innerOrgMap != null) && (innerOrgMap.size() > 0)) {
                    DynamicObject org = orm.newDynamicObject("bos_org");
                    org.set("id", innerOrgMap.get("id"));
                    org.set("number", innerOrgMap.get("number"));
                    org.set("name", innerOrgMap.get("name"));
                    return org;
                }
            } catch (Exception e) {
                BizLog.log(e.getMessage());
            }
        }
        return super.getMainOrg(billType);
    }

    /**
     * Map形式的基础资料值不做解析，返回null
     *
     * @param orm
     * @param entityKey
     * @param orginValue
     * @return
     */
    @Override
    public DynamicObject getBaseData(ORM orm, String entityKey, Map<String, Object> orginValue) {
        // Because of this, a complex property given as a map is left unset by
        // jsonMap2DynamicObject.
        return null;
    }

    /**
     * 获取任务对应的业务单据
     *
     * @param entityType
     * @param billDataMap
     * @return
     */
    public DynamicObject json2DynamicObject(String entityType, Map billDataMap) {
        // Builds an empty object of the named entity type and fills it from the map.
        DynamicObject billDataDO = ORM.create().newDynamicObject(entityType);
        this.jsonMap2DynamicObject(billDataMap, billDataDO);
        return billDataDO;
    }

    /**
     * 将传进来的Map转化为DO，基础资料值可以是编号或者名称
     *
     * @param billDataMap
     * @param billDataDO
     */
    private void jsonMap2DynamicObject(Map billDataMap, DynamicObject billDataDO) {
        // Walks the properties of the object's type rather than the map keys, so map keys that
        // match no property are ignored.
        DynamicObjectType billObjectType = billDataDO.getDynamicObjectType();
        DataEntityPropertyCollection proColl = billObjectType.getProperties();
        String pkName = billObjectType.getPrimaryKey().getName();
        ORM orm = ORM.create();
        for (IDataEntityProperty prop : proColl) {
            Object orginValueObject = billDataMap.get(prop.getName());
            // The primary key is set to 1 whatever the map holds, on the bill and on every entry
            // row.
            if (pkName.equalsIgnoreCase(prop.getName())) {
                billDataDO.set(prop, 1);
                continue;
            }
            // 简单类型
            if (prop instanceof DynamicSimpleProperty) {
                String orginValue = null;
                if (orginValueObject != null) {
                    orginValue = orginValueObject.toString();
                }
                Object value = null;
                // Null or empty values leave the property at its default. Text is converted by the
                // declared type: "12" for an int becomes 12, and "true" for a boolean becomes the
                // char '1' while any other text becomes '0'. A Date expects milliseconds, so
                // "1000" is one second after the epoch. Non-numeric text for a numeric or Date
                // property throws NumberFormatException.
                if (StringUtils.isNotEmpty(orginValue)) {
                    Class<?> type = prop.getPropertyType();
                    if (type == String.class) {
                        value = orginValue;
                    } else if (type == int.class) {
                        value = Integer.valueOf(orginValue);
                    } else if (type == float.class) {
                        value = Float.valueOf(orginValue);
                    } else if (type == long.class) {
                        value = Long.valueOf(orginValue);
                    } else if (type == boolean.class) {
                        value = Boolean.valueOf(orginValue);
                        if ((boolean)value) {
                            value = '1';
                        } else {
                            value = '0';
                        }
                    } else if (type == Date.class) {
                        value = new Date(Long.parseLong(orginValue));
                    } else if (type == ILocaleString.class) {
                        value = orginValue;
                    } else {
                        // Any other type keeps the original object rather than its string form.
                        value = orginValueObject;
                    }
                    if (value != null) {
                        billDataDO.set(prop, value);
                    }
                }
            } else if (prop instanceof DynamicComplexProperty) {
                DynamicComplexProperty cprop = (DynamicComplexProperty)prop;
                IDataEntityType det = cprop.getComplexType();
                // A string is looked up by number or name in the referenced entity; if nothing
                // matches, the property stays empty.
                if (orginValueObject instanceof String) {
                    String orginValueString = orginValueObject.toString();
                    DynamicObject baseData = getBaseData(orm, det.getName(), orginValueString);
                    if (baseData != null) {
                        prop.setValueFast(billDataDO, baseData);
                    }
                } else if (orginValueObject instanceof Map) {
                    Map<String, Object> orginValueMap = (Map<String, Object>)orginValueObject;
                    DynamicObject baseData = getBaseData(orm, det.getName(), orginValueMap);
                    if (baseData != null) {
                        prop.setValueFast(billDataDO, baseData);
                    }
                }
            } else if (prop instanceof DynamicCollectionProperty) {// 处理分录
                // The entry value must be a list of maps. Each map becomes a new row built
                // recursively with the same rules and appended to the object's entry collection.
                DynamicCollectionProperty entryProp = (DynamicCollectionProperty)prop;
                DynamicObjectType entryObjectType = (DynamicObjectType)entryProp.getItemType();
                if (orginValueObject != null) {
                    List<Map> entryList = (List<Map>)orginValueObject;
                    DynamicObjectCollection entryColl = billDataDO.getDynamicObjectCollection(prop);
                    for (Map entryMap : entryList) {
                        DynamicObject entryDo = orm.newDynamicObject(entryObjectType);
                        this.jsonMap2DynamicObject(entryMap, entryDo);
                        entryColl.add(entryDo);
                    }
                }
            }
        }
    }

    /**
     * 根据基础资料名称获取基础资料对象，返回基础资料对象
     *
     * @param orm
     * @param detName
     *            基础资料数据包类型
     * @param orginValue
     *            基础资料编码或名称
     * @return
     */
    private static DynamicObject getBaseData(ORM orm, String detName, String orginValue) {
        // Matches records whose number or name equals the value, so callers may pass either form.
        QFilter numberFilter = new QFilter("number", "=", orginValue);
        QFilter nameFilter = new QFilter("name", "=", orginValue);
        QFilter filter = numberFilter.or(nameFilter);
        return orm.queryOne(detName, new QFilter[] {filter});
    }

    /**
     * 设置billData
     *
     * @param billEntityNum
     *            单据类型
     */
    private void setBillData(String billEntityNum) {
        // When present, the value must be a HashMap, or the cast throws ClassCastException.
        Object billDataObj = param.get("billData");
        if (billDataObj != null) {
            this.billData = this.json2DynamicObject(billEntityNum, (HashMap)billDataObj);
        }
    }

    @Override
    protected void afterCreateTask() {
        // Runs after the task row exists so its id can be stored. Extension parameters are saved
        // before attachments are queued, and an exception from either step stops
        // super.afterCreateTask() from running.
        Long taskID = task.getLong("id");
        saveExtParam(taskID);
        syncAttachment(taskID);
        super.afterCreateTask();
    }

}
