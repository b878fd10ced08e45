/*
 * Keeps participant-node records (task_partaskinstnode) in step with shared-task actions, and
 * turns those records into workflow approval-record items. Distribution, approval and return load
 * the nodes of the affected tasks, set state, message and deal date, then save them. The return
 * path does this in one transaction together with completing the task's workflow message. On the
 * read side, modifyWfAuditMsgNew checks that the bill/workflow pair has nodes and finds its
 * shared-service center to decide whether approvers are hidden. It then reads the non-terminated
 * nodes ordered by createdate and emits one header item plus one item per node. Helpers pass
 * results through a map keyed by CALL_SUCCEED and CALL_RESULT.
 */
package kd.ssc.task.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.ssc.enums.AuditStateEnum;
import kd.ssc.task.dto.AuditRecordDTO;
import kd.ssc.task.partask.enums.InstNodeEnum;
import kd.ssc.task.partask.service.ParTaskNodeService;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;

/**
 * @description: 分配任务审批信息处理
 */
public class ParTaskAuditMsgUpdateUtil {

	private static final Log log = LogFactory.getLog(ParTaskAuditMsgUpdateUtil.class);
	/**
	 * Keys of the result map built by iniResult: a Boolean success flag and the list of
	 * approval-record items.
	 */
	private static final String CALL_SUCCEED = "callSucceed";
	private static final String CALL_RESULT = "callResult";
	
	/**
	 * Avatar used when the user service returns a blank avatar path for an approver.
	 */
	private static String COMMON_URL = "/images/pc/emotion/default_person_82_82.png";

	/**
	 * 共享任务分配后更新参与人节点审批信息及工作流消息
	 * 
	 * @param distTask
	 *            本次分配的任务
	 */
	public static void updateNodeInfoAfterDist(DynamicObject[] distTask) {
		// 分配节点审批状态处理为审批中
		batchUpdateNodeInfo(distTask, AuditStateEnum.INPROCESS);
		// 更新任务的工作流消息
		Arrays.stream(distTask).forEach(s -> TaskWorkFlowUtil.updateWfMsg(s, false));

	}

	/**
	 * 更新节点审批状态
	 * 
	 * @param distTask
	 *            本次分配的任务
	 * @param state
	 *            审批状态
	 */
	private static void batchUpdateNodeInfo(DynamicObject[] distTask, AuditStateEnum state) {
		// A null or empty batch returns before any query or save.
		if (distTask == null || distTask.length == 0) {
			return;
		}

		int iniLength = distTask.length;
		// Maps each task's primary key to the task so each loaded node can find its task; null
		// entries are skipped, and a repeated key keeps the last task.
		Map<Long, DynamicObject> distTaskMap = new HashMap<>(iniLength);
		for (DynamicObject dyo : distTask) {
			if (dyo != null) {
				distTaskMap.put((Long) dyo.getPkValue(), dyo);
			}
		}

		List<DynamicObject> nodeTaskList = new ArrayList<>(iniLength);
		Set<Long> idset = distTaskMap.keySet();
		// Loads every node whose taskid is among the distributed tasks; one task can own several
		// nodes, and each is updated with its own task.
		DynamicObject[] nodeTasks = BusinessDataServiceHelper.load("task_partaskinstnode", getInstNodeSelectField(),
				new QFilter[] { new QFilter("taskid", "in", idset) });
		if (nodeTasks != null) {
			ParTaskNodeService service = new ParTaskNodeServiceImpl();
			for (DynamicObject node : nodeTasks) {
				Long taskId = node.getLong("taskid");
				DynamicObject task = distTaskMap.get(taskId);
				// The service returns the node to save, and that returned object is what gets
				// collected.
				node = service.updateNodeInfo(node, task, state);
				nodeTaskList.add(node);
			}
		}

		// Saves only when at least one node was found.
		if (nodeTaskList.size() > 0) {
			SaveServiceHelper.save(nodeTaskList.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 单条任务点击按钮处理（提出异议/同意、取消），更新任务节点审批信息,
	 * 
	 * @param taskid
	 *            任务ID
	 * @param hisId
	 *            审批历史ID
	 * @param auditMsg
	 *            审批反馈
	 * @param state
	 *            审批状态（拒绝、同意、取消）
	 */
	public static void updateNodeInfoAfterApproval(Long taskid, Long hisId, String auditMsg, AuditStateEnum state) {
		// Loads only the three fields written below, for every node of this task.
		DynamicObject[] nodeTasks = BusinessDataServiceHelper.load("task_partaskinstnode", "auditmsg,taskstate,dealdate",
				new QFilter[] { new QFilter("taskid", "=", taskid) });
		List<DynamicObject> updateNodes = new ArrayList<>(2);
		if (nodeTasks != null) {
			for (DynamicObject node : nodeTasks) {
				// Keeps at most the first 1020 characters, so a 1500-character message is cut to
				// 1020 and a 300-character one is kept whole.
				node.set("auditmsg", auditMsg.substring(0, auditMsg.length() > 1020 ? 1020 : auditMsg.length()));
				node.set("taskstate", state.getState());
				node.set("dealdate", new Date());
				updateNodes.add(node);
			}
		}
		if (updateNodes.size() > 0) {
			SaveServiceHelper.save(updateNodes.toArray(new DynamicObject[0]));
		}

	}

	/**
	 * 单条任务点击按钮处理（退回），参与人节点信息处理
	 * 
	 * @param taskId
	 *            任务ID
	 * @param auditMsg
	 *            审批反馈
	 */
	public static void updateNodeInfoAfterRtnBack(Long taskId, String auditMsg) {
		// A null or non-positive task id does nothing.
		if (taskId == null || taskId <= 0) {
			return;
		}
		// 更新共享人审批状态并写入审批意见
		ParTaskNodeService nodeService = new ParTaskNodeServiceImpl();
		// Resolves the task's instance, then loads only that instance's nodes still in PROCESSING
		// state, the ones the return affects.
		long instId = nodeService.getInstIdByTaskId(taskId);
		QFilter instIdFilter = new QFilter("instantid", "=", instId);
		QFilter nodeStateFilter = new QFilter("state", "=", InstNodeEnum.PROCESSING.getValue());
		DynamicObject[] tasks = BusinessDataServiceHelper.load("task_partaskinstnode",
				"taskid,dealdate,taskstate,auditmsg", new QFilter[] { instIdFilter, nodeStateFilter });
		// Node saves and workflow-message completion share one transaction. Any exception is
		// logged and marks rollback, undoing both, but it is not rethrown, so the caller returns
		// normally.
		try (TXHandle h = TX.required(ParTaskAuditMsgUpdateUtil.class + "updateNodeInfoAfterRtnBack")) {
			try {
				for (DynamicObject task : tasks) {
					// The returning task's node becomes RETURN with the message; every other
					// still-processing node of the instance becomes CANCEL. All get the current
					// time as deal date.
					if (taskId.equals(task.getLong("taskid"))) {
						task.set("taskstate", AuditStateEnum.RETURN.getState());// 已退回
						task.set("auditmsg", auditMsg.substring(0, auditMsg.length() > 1020 ? 1020 : auditMsg.length()));
					} else {
						task.set("taskstate", AuditStateEnum.CANCEL.getState());// 已取消
					}
					task.set("dealdate", new Date());
				}
				SaveServiceHelper.save(tasks);
				
				// The task record supplies the assignment, person and subactivity name needed to
				// complete its workflow message.
				DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
				Long assignId = task.getLong("assignid");
				Long userId = task.getLong("personid.id");
				String subactivityName = task.getString("tasktypeid.name");
				// A task type without a name falls back to the localized default activity name.
				if(StringUtils.isEmpty(subactivityName)) {
					subactivityName = ResManager.loadKDString("一级审批", "CreateTaskByWorkflow_1", "ssc-task-common");
				}
				TaskWorkFlowUtil.completeWfMsg(taskId, assignId, userId, AuditStateEnum.RETURN.getValue(), auditMsg, subactivityName);

			} catch (Exception e) {
				log.error("updateNodeInfoAfterRtnBack: 更改节点审批信息异常", e);
				h.markRollback();
			}

		}
	}
	
	/**
	 * 获取节点选择字段
	 * @return
	 */
	private static String getInstNodeSelectField() {
		return "id,instantid,nodedefid,taskid,type,state,billid,workflowid,personid,createdate,dealdate,auditmsg,taskstate";
	}

	
	/**
	 * 按单据和流程构造节点审批记录
	 * 
	 * @param billId
	 * @param workflowId
	 * @return
	 * @throws Exception
	 */
	public static List<AuditRecordDTO> constructAuditRecord(Long billId, Long workflowId) throws Exception {
		// Returns an empty list, never null, when an id is null or no node matches.
		List<AuditRecordDTO>  auditRecords = new ArrayList<>(4);
		if(billId == null || workflowId == null) {
			return auditRecords;			
		}			
		List<QFilter> filters = getFilter(billId, workflowId);
		// Rows come ordered by createdate, so the last record is the latest-created node;
		// trans2ApprovalRecordItem takes the header time from it.
		DynamicObjectCollection qryResults = QueryServiceHelper.query("task_partaskinstnode", 
				getSelectField(), filters.toArray(new QFilter[0]), getOrderBy());
		if(qryResults == null || qryResults.isEmpty())
			return auditRecords;
		for(DynamicObject dyo : qryResults) {
			AuditRecordDTO dto = getAuditRecord(dyo);
			auditRecords.add(dto);
		}
		return auditRecords;		
	}
	
	/**
	 * Copies one query row into a DTO, turning the type id into a type name and the state code
	 * into its display value.
	 */
	private static AuditRecordDTO getAuditRecord(DynamicObject dyo) throws Exception {
		AuditRecordDTO auditRecord = new AuditRecordDTO();
		auditRecord.setBillId(dyo.getLong("billid"));
		auditRecord.setTaskId(dyo.getLong("taskid"));
		auditRecord.setWorkflowId(dyo.getLong("workflowid"));
		auditRecord.setAuditMsg(dyo.getString("auditmsg"));
		auditRecord.setDealDate(dyo.getDate("dealdate"));
		auditRecord.setPerson(dyo.getLong("personid"));
		
		Long taskTypeId = (Long)dyo.get("type");
		String taskType = getTaskType(taskTypeId);
		auditRecord.setTaskType(taskType);
		
		String taskStateId = dyo.getString("taskstate");
		String taskState = getTaskState(taskStateId);
		auditRecord.setTaskState(taskState);
		return auditRecord;
	}
	
	/**
	 * Returns an empty string when the id is not positive or no task type is found; singleTrans
	 * then rejects the blank type.
	 */
	private static String getTaskType(Long taskTypeId) {
		String tasktype = "";
		if(taskTypeId > 0) {
			ORM orm = ORM.create();
			DynamicObject dyo = orm.getById("task_tasktype", taskTypeId);
			if( dyo != null)
				tasktype = dyo.getLocaleString("name").getLocaleValue();
		}
		
		return tasktype;
	}
	
	private static String getTaskState(String taskState) {
		// Maps the stored state code to its display value through AuditStateEnum.
		return AuditStateEnum.getValueByState(taskState);
	}

	private static List<QFilter> getFilter(Long billId, Long workflowId){
	    List<QFilter> qFilterList = new ArrayList<>(3);
	    QFilter billFilter = new QFilter("billid", "=", billId);
	    QFilter wfFilter = new QFilter("workflowid", "=", workflowId);
	    // Terminated nodes are left out of the approval record.
	    QFilter stateFilter = new QFilter("state", "!=", InstNodeEnum.TERMINATION.getValue());
	    qFilterList.add(billFilter);
	    qFilterList.add(wfFilter);
	    qFilterList.add(stateFilter);
	    return qFilterList;
	}

	/**
	 * Appends one header item, then one item per record, to the caller's list. auditRecords must
	 * be non-empty, because the header time is read from its last element; modifyWfAuditMsg
	 * returns early on an empty list before calling this.
	 */
	public static void trans2ApprovalRecordItem(List<AuditRecordDTO> auditRecords, 
			boolean hideUser, String activityId, List<IApprovalRecordItem> items) throws Exception  {

		IApprovalRecordItem item = new ApprovalRecordItem();
		item.setActivityId(activityId);
		item.setActivityName(ResManager.loadKDString("共享审批", "ParTaskAuditMsgUpdateUtil_1", "ssc-task-common"));
		item.setTime(formatDate(auditRecords.get(auditRecords.size()-1).getDealDate()));
		item.setNodeType("SSCApprove");
		// The header carries no result of its own; results sit on the per-record items.
		item.setResult("");
		items.add(item);
		for(AuditRecordDTO record: auditRecords) {
			items.add(singleTrans(record, hideUser, activityId));
		}
		
	}
	
	
	/**
	 * Builds one item per record and throws KDException when the type name, state or deal date is
	 * missing, which aborts the whole conversion.
	 */
	private static IApprovalRecordItem singleTrans(AuditRecordDTO record, boolean hideUser, String activityId) {
		IApprovalRecordItem item = new ApprovalRecordItem();
		// The item's task id holds the workflow id, not the shared task id.
		item.setTaskId(String.valueOf(record.getWorkflowId()));
		item.setActivityId(activityId);
		item.setNodeType("SSCApprove");
		
		//type
		String taskType = record.getTaskType();
		if(StringUtils.isBlank(taskType))
			throw new KDException("taskType can not empty");
		item.setActivityName(taskType+" ");
		
		//assigneeName avatar userId
		Long userId = record.getPerson();
		// Approver details are filled only when users are not hidden and a positive person id
		// exists; otherwise the item has no user id, assignee or avatar.
		if(!hideUser && userId > 0) {
			item.setCurrentUserId(String.valueOf(userId));

			DynamicObject user = ORM.create().getById("bos_user", userId);
			
			String name = user.getLocaleString("name").getLocaleValue();
			String position = getPosition(userId);
			// Assignee text is built as "name|position " with a trailing space.
			item.setAssignee(name+"|"+position+" ");
			
			Map<Long, String> userAvatarPathMap = UserServiceHelper.getUserAvatarPath(Collections.singletonList(userId), true);
        	String imgURL = userAvatarPathMap.get(userId);
        	
        	log.info("工作流审批记录头像url：" + imgURL);
        	
			// A blank avatar path falls back to COMMON_URL.
			if(StringUtils.isBlank(imgURL)) {
				item.setAvatar(COMMON_URL);
			}else {
				item.setAvatar(imgURL);
			}

		}
		
		//info
		String auditMsg = record.getAuditMsg();
		item.setMessage(auditMsg);
		
		//result
		String taskState = record.getTaskState();
		if(StringUtils.isBlank(taskState))
			throw new KDException("Task state can not empty");
		item.setResult(taskState);
		
		//time
		Date dealDate = record.getDealDate();
		if(dealDate == null)
			throw new KDException("Dealing date can not empty");
		String date = formatDate(dealDate);
		item.setTime(date);		
		
		return item;
	}
	
	/**
	 * Takes the position from the first entry row of the first result returned for this single
	 * user.
	 */
	private static String getPosition(Long useId) {
		List<Long> userIds = new ArrayList<>(1);
		userIds.add(useId);
		return ((OrmLocaleValue) ((Map) ((List) UserServiceHelper.getPosition(userIds).get(0).get("entryentity")).get(0)).get("position"))
				.getLocaleValue();
	}
	
	private static String formatDate(Date dealDate) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
		// output is minute precision, such as "yyyy/MM/dd HH:mm", in the default time zone.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(dealDate);
	}
	
	/**
	 * A narrower field list than getInstNodeSelectField, with only what getAuditRecord reads.
	 */
	private static String getSelectField() {
		return "id,instantid,taskid,type,billid,workflowid,personid,dealdate,auditmsg,taskstate";
	}
	
	private static String getOrderBy() {
		return "createdate";
	}

	/**
	 * Wraps modifyWfAuditMsgNew, copying its items into the caller's list and returning the
	 * success flag, which is false when the pair has no nodes or no non-terminated records.
	 */
	@SuppressWarnings("unchecked")
	public static boolean modifyWfAuditMsg(Long billId, Long workflowId, String activityId, List<IApprovalRecordItem> items) throws Exception {
		Map<String,Object> result = modifyWfAuditMsgNew(billId,workflowId,activityId);
		items.addAll((List<IApprovalRecordItem>) result.get(CALL_RESULT));
		return (Boolean)result.getOrDefault(CALL_SUCCEED, Boolean.FALSE);
	}


	public static Map<String,Object> modifyWfAuditMsgNew(Long billId, Long workflowId,String activityId) throws Exception {
		// Non-positive ids or a blank activity id are logged and raised as KDBizException.
		if((billId <= 0) || (workflowId <= 0) || (StringUtils.isBlank(activityId)) ) {
			log.error(String.format("多级任务更新审批记录出错，参数异常=>billId:%d,workflowId:%d,activityId:%s",billId,workflowId,activityId));
			throw new KDBizException(ResManager.loadKDString("多级任务更新审批记录出错，参数异常。", "ParTaskAuditMsgUpdateUtil_0",
					"ssc-task-common"));
		}
		Map<String,Object> result = iniResult();
	    // For a pair with no nodes, the result stays false with an empty item list.
	    boolean isParTask = isParTask(billId, workflowId);
	    if(!isParTask) {
	    	result.put(CALL_SUCCEED, Boolean.FALSE);
	    	return result;
	    }

		// The hide-user flag comes from the shared-service center of the pair's instance.
		boolean hideUser = getSystemShareParamter(billId,workflowId);
		modifyWfAuditMsg(billId,workflowId, hideUser, activityId, result);
		return result;
	}

	private static Map<String,Object> iniResult(){
		Map<String,Object> result = new HashMap<>(2);
		result.put(CALL_SUCCEED, Boolean.FALSE);
		result.put(CALL_RESULT, new LinkedList<IApprovalRecordItem>());
		return result;
	}

	/**
	 * Counts nodes in any state, so a pair with only terminated nodes passes here yet produces no
	 * records later.
	 */
	public static boolean isParTask(Long billId, Long workflowId){
		QFilter[] qFilters = getGeneralFilters(billId,workflowId);
		return QueryServiceHelper.exists("task_partaskinstnode",qFilters);
	}

	private static QFilter[] getGeneralFilters(Long billId, Long workflowId){
		return new QFilter[]{new QFilter("billid","=",billId),new QFilter("workflowid","=",workflowId)};
	}
	
	private static void modifyWfAuditMsg(Long billId,Long workflowId,  boolean hideUser, String activityId,Map<String,Object> result) throws Exception {
	    //构造审批记录
	    List<AuditRecordDTO> auditRecords = constructAuditRecord(billId, workflowId);
	    if(auditRecords.isEmpty()){
			result.put(CALL_SUCCEED, Boolean.FALSE);
			return ;
		}
	    // Reuses the list created by iniResult, so items accumulate in that same list.
	    @SuppressWarnings("unchecked")
		List<IApprovalRecordItem>  items = (List<IApprovalRecordItem>) result.getOrDefault(CALL_RESULT, new LinkedList<IApprovalRecordItem>());
	    //转化
	    trans2ApprovalRecordItem(auditRecords, hideUser, activityId, items);	      
	    result.put(CALL_SUCCEED, Boolean.TRUE);
	    result.put(CALL_RESULT, items);
	}

	/**
	 * 获取共享参数：是否隐藏审批人
	 * @param billId 单据id
	 * @param workflowId 流程id
	 * @return 是否隐藏审批人
	 */
	private static boolean getSystemShareParamter(Long billId, Long workflowId) throws Exception {

		Long sscid = getSscId(billId, workflowId);

		return isHideUser(sscid);
	}



	/**
	 * A null or non-positive center id means users are shown. Otherwise the cached "hideuser"
	 * application parameter for that center is used, and any non-Boolean value, including a
	 * missing one, counts as false.
	 */
	public static boolean isHideUser(Long sscid) {
		if(sscid == null || sscid <= 0)
			return false;
		AppParam param = new AppParam("83bfebc8000020ac","12",sscid,0L);
		Object paramValue = SystemParamServiceHelper.loadAppParameterFromCache(param,"hideuser");
		if(paramValue instanceof Boolean){
			return (Boolean)paramValue;
		}
		return false;
	}

	private static Long getSscId(Long billId, Long workflowId) throws Exception {
		QFilter[] qFilters = getGeneralFilters(billId,workflowId);
		// Uses the instance of whichever single node the query returns for the pair, and throws
		// when no node or instance id exists.
		DynamicObject node = QueryServiceHelper.queryOne("task_partaskinstnode","instantid",qFilters);
		if(node == null || node.get("instantid") == null){
			throw new KDException("do not exist instance");
		}

		QFilter[] instFilters = new QFilter[]{new QFilter("id","=",node.get("instantid"))};
		// The instance's sscid must be present, or a KDException is thrown.
		DynamicObject inst = QueryServiceHelper.queryOne("task_partaskinst","sscid",instFilters);
		if(inst == null || inst.get("sscid") == null){
			throw new KDException("do not exist sscid");
		}
		return (Long)inst.get("sscid");
	}

}
