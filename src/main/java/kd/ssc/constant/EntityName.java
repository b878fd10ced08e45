/*
 * Holds the entity codes used across the program as public static final strings, so callers name
 * an entity by constant instead of repeating the literal. The class has no methods or state beyond
 * these values. The values keep their own prefixes (task_, er_, sla_, fircm_, ssc_, som_, bos_,
 * bas_), and the constant name does not always match the value, so callers should go by the value
 * string.
 */
package kd.ssc.constant;

public class EntityName {

  //实体编码
  public static final String TaskCreateRule = "task_taskbill_child";

  //实体编码
  public static final String BillAttrConfig = "task_billattributeconfig";

  //实体编码
  public static final String TASKSUBJECT = "task_tasksubject";

  //用户实体编码
  public static final String BOS_USER = "bos_user";

  //  组织实体编码
  public static final String TABLE_BOS_ORG = "bos_org";

  //任务列表实体
  public static final String ENTITY_TASK = "task_task";

  //任务历史数据实体
  public static final String ENTITY_TASKHISTORY = "task_taskhistory";

  //任务附件实体
  public static final String ENTITY_ATTACHEMENT = "task_qcattachment";

  /**
   * Entity code for task invoice records; it is a separate entity from task_invoicemaintain
   * further down, so the two codes are not interchangeable.
   */
  public static final String ENTITY_INVOICE = "task_invoice";

  //任务单据分类实例
  public static final String ENTITY_TASKBILLCLASSIFY = "task_billclassify";

  //任务单据实体
  public static final String ENTITY_TASKBILL = "task_taskbill";

  //暂挂记录实体
  public static final String ENTITY_PAUSERECORD = "task_qcpauserecord";

  //质检消息记录
  public static final String ENTITY_QUALITYMESSAGERECORD = "task_qualitymessagerecord";

  //bos 开发实体
  public static final String ENTITY_BOSFORMMETA = "bos_formmeta";

  //任务质检样本库实体
  public static final String ENTITY_SAMPLELIBRARY = "task_qualitysamplelibrary";

  //质检方案清单
  public static final String ENTITY_QUALITYCHECKSCHEME = "task_qualitycheckscheme";

  //快速质检方案清单
  public static final String ENTITY_SMARTCHECKSCHEME = "task_smartcheckscheme";

  //质检组基础资料
  public static final String ENTITY_BASEXTENDERP = "bas_extenderp";


  //任务质检-检查点实体
  public static final String ENTITY_CHECKINGPOINT = "task_checkingpoint";

  //例外记录基础资料
  public static final String ENTITY_RECORDEXCEPT = "task_recordexcept";


  //员工临时额度单
  public static final String ENTITY_TEMPORARYAMOUNT = "task_temporaryamount";

  /**
   * Entity code with the er_ prefix, like the two reimbursement bill codes that follow it rather
   * than the task_ codes around it.
   */
  public static final String ENTITY_DAILYLOANBILL = "er_dailyloanbill";
  //日常报销单
  public static final String ENTITY_DAILYREIMBURSEBILL = "er_dailyreimbursebill";
  //差旅报销单
  public static final String ENTITY_TRIPREIMBURSEBILL = "er_tripreimbursebill";


  //影像审核-系统判定结果
  public static final String ENTITY_DECISIONITEM = "task_decisionitem";

  //影像审核-系统判定结果关联
  public static final String ENTITY_DECISIONITEMRELATION = "task_decisionitem_re";

  //疑似撤回（被删）单据
  public static final String ENTITY_WITHDRAWAL = "task_withdrawal";

  //发票维护主数据
  public static final String ENTITY_INVOICEMAINTAIN = "task_invoicemaintain";

  //单据影像关系实体
  public static final String ENTITY_BILLIMAGEMAP = "task_billimagemap";


  //影像队列
  public static final String ENTITY_IMAGEQUEUE = "task_imagequeue";

  /**
   * Entity code for task_paramcontrol; callers use this constant instead of the literal.
   */
  public static final String ENTITY_PARAMCONTROL = "task_paramcontrol";

  /**
   * The task_credit* codes from here to ENTITY_CREDITAPPWAIT are separate entities that share one
   * prefix; pick the constant by its exact value.
   */
  public static final String ENTITY_CREDITFILES = "task_creditfiles";

  public static final String ENTITY_CREDITMODIFYLOG = "task_creditmodifylog";

  /**
   * The value differs from ENTITY_CREDITMODIFYLOG only by the trailing "view", so this is a
   * separate entity code and not an alias of that one.
   */
  public static final String ENTITY_CREDITMODIFYLOGVIEW = "task_creditmodifylogview";

  /**
   * The value ends in "waittime" even though the constant name stops at WAIT.
   */
  public static final String ENTITY_CREDITAPPWAIT = "task_creditappwaittime";


  /**
   * Entity code for task_invoicevarietymap, kept apart from the other invoice codes above.
   */
  public static final String ENTITY_INVOICEVARIETYMAP = "task_invoicevarietymap";

  /**
   * The value "task_checkpoint" is not the same string as ENTITY_CHECKINGPOINT's
   * "task_checkingpoint", so the two constants point at different entities.
   */
  public static final String ENTITY_CHECKPOINT = "task_checkpoint";

  /**
   * Entity code for task types; the allocation rule and user group codes follow it.
   */
  public static final String ENTITY_TASKTYPE = "task_tasktype";
  //分配规则
  public static final String ENTITY_DISRULE = "task_disrule";
  //用户组
  public static final String ENTITY_USERGROUP = "task_usergroup";
  /**
   * The constant name and the value are spelled differently ("OPIONS" against "opinions"), so
   * searches by value will not find the name.
   */
  public static final String ENTITY_DEALOPIONSOPEN = "task_dealopinionsopen";
  //任务均衡系数
  public static final String ENTITY_QUANTCOEFFICIENT = "task_taskquantcoefficient";
  //并单流程定义
  public static final String ENTITY_PARTASKFLOWDEF = "task_partaskflowdef";
  //并单实例
  public static final String ENTITY_PARTASKINST = "task_partaskinst";
  //并单流程节点
  public static final String ENTITY_PARTASKINSTNODE = "task_partaskinstnode";
  //并单流程节点当前值
  public static final String ENTITY_PARTASKCURNODE = "task_partaskcurnode";
  //异常记录集
  public static final String ENTITY_EXCEPTION_RECORD = "task_exceptionrecord";
  //异常记录历史数据集
  public static final String ENTITY_EXCEPTION_RECORD_HIS = "task_exceptionhistory";
  //平台异常拉单
  public static final String ENTITY_EXCEPTION_PLATFORM = "task_exceptionplatform";
  /**
   * Entity code for task_pendingreason; the task_qcpendingreason code below is a separate entity.
   */
  public static final String ENTITY_PENDING = "task_pendingreason";
  //重扫原因
  public static final String ENTITY_RESCAN = "task_rescanreason";


  //知识区域
  public static final String SOM_KNOWLEDGE_AREA = "som_knowledge_area";
  //知识
  public static final String SOM_KNOWLEDGE_INFO = "som_knowledge_info";
  //知识对话
  public static final String SOM_KNOWLEDGE_QA_LOG = "som_knowledge_qa_log";

  /**
   * The sla_ codes from here to ENTITY_SLA_SERVICEBILL share a prefix but are separate entities,
   * and only some of the constant names carry SLA.
   */
  public static final String ENTITY_SERVICEPROJECT = "sla_serviceproject";
  public static final String ENTITY_SERVICECLASSIFY = "sla_serviceclassify";
  public static final String ENTITY_SLA_CONTRACTDETAILS = "sla_contractdetails";
  public static final String ENTITY_SLA_SERVICECONTRACT = "sla_servicecontract";
  public static final String ENTITY_SLA_SERVICEBILL = "sla_servicebill";

  /**
   * The two fircm_ codes here are the only ones with that prefix, and the spelling of the first
   * constant name differs from its value.
   */
  public static final String ENTITY_SUBSOCRE_RULE = "fircm_subscorerule";
  public static final String ENTITY_SUBSCOREDISQUERY = "fircm_subscoredisquery";
  
  //打破工单规则记录表
  public static final String ENTITY_CREBREAKRULERECORD = "task_crebreakrulerecord";

  /**
   * Entity code for task_billoperationconfig; callers use this constant rather than the literal.
   */
  public static final String ENTITY_BILLOPERATIONCONFIG = "task_billoperationconfig";

  //共享决策理由实体
  public static final String ENTITY_DECISONREJECTION = "task_decisionrejection";

  //申请类型实体
  public static final String ENTITY_SCENARIO_DEF = "ssc_scenario_def";

  //申请类型分类实体
  public static final String ENTITY_SCENARIO_TYPE = "ssc_scenario_type";

  //集团角色资源授权表
  public static final String ENTITY_MON_AUTHORIZE = "ssc_mon_authorize";

  /**
   * Entity code with the ssc_ prefix, placed next to ENTITY_MON_AUTHORIZE.
   */
  public static final String ENTITY_AUTHORIZE_FILTER = "ssc_authorize_filter";

  //系统异常情况
  public static final String ENTITY_EXCEPTION = "ssc_exception";

  /**
   * Entity code for task_idischema_result; unlike most task_ codes, the value keeps an underscore
   * inside its name part.
   */
  public static final String ENTITY_IDI_SCHEMA_RESULT = "task_idischema_result";

  /**
   * The qcpending reason and record codes form a pair; this one is the reason entity.
   */
  public static final String TASK_QCPENDING_REASON = "task_qcpendingreason";

  /**
   * The record entity of the qcpending pair above.
   */
  public static final String TASK_QCPENDING_RECORD = "task_qcpendingrecord";

  //调用规则引擎申请业务条件实体
  public static final String CONDITION = "ssc_apply_condition";
  //调用规则引擎轨迹条件实体
  public static final String CONDITION_DIS = "ssc_con_distribution";
  //条件字典字段实体
  public static final String CON_FIELD = "ssc_condition_field";
  //条件字典字段映射实体
  public static final String CON_FIELD_MAPPING = "ssc_confield_mapping";

  /**
   * Entity code for task_articheckpointrecord; it is separate from both checkpoint codes above.
   */
  public static final String TASK_ARTICHECKPOINT_RECORD = "task_articheckpointrecord";

  /**
   * Entity code with the ssc_ prefix, used by the constant name SSC_BIZEXTSERVICE rather than
   * ENTITY_.
   */
  public static final String SSC_BIZEXTSERVICE = "ssc_bizextservice";
  //调用单据数据汇总表
  public static final String TASK_QUERYLISTPOOL = "task_querylistpool";
}
