/*
 * Records and compensates failed operations tracked in task_exceptionrecord, and builds
 * notification messages about them. Batch compensation wraps stored records as ExceptionDO, turns
 * them into ExceptionDTO tagged as auto or manual deal, and runs a handler from
 * CompensateCreateFactory for each. After an attempt, updateTableAfterCompensate reads the stored
 * retry count, adds one, stamps the time and status, and merges these into an ExceptionDO saved to
 * the main and history tables. Notification settings are kept as JSON under a fixed parameter name
 * in task_paramcontrol.
 */
package kd.ssc.exception.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ssc.exception.compensate.CompensateHandler;
import kd.ssc.exception.domain.ExceptionDO;
import kd.ssc.exception.dto.CompensateFieldDTO;
import kd.ssc.exception.dto.ExceptionDTO;
import kd.ssc.exception.enums.CompensateStatusEnum;
import kd.ssc.exception.enums.DealTypeEnum;
import kd.ssc.exception.factory.CompensateCreateFactory;
import kd.ssc.exception.factory.DtoCreateFactory;
import kd.ssc.exception.pojo.ExcRecordNotifyArgs;

/**
 * 异常数据处理工具类
 *
 */
public class ExceptionHelperUtil {
    /**
     * Key of the task_paramcontrol row that holds the notification settings JSON; updateSscParam
     * uses it both to find and to create that row.
     */
    private final static String PARAM_NAME = "excRecordNotifyArgs";

    private static final Log log = LogFactory.getLog(ExceptionHelperUtil.class);


    /**
     * 更新 exception 和历史exception 表数据
     *
     * @param eDto
     * @param cDto
     */
    public static void updateTableData(ExceptionDTO eDto, CompensateFieldDTO cDto) {
        // Null when either input is null or the DTO cannot be turned into an ExceptionDO; then
        // nothing is written.
        ExceptionDO exceptionDo = merge2ExceptionDo(eDto, cDto);
        if (exceptionDo != null) {
            // The main record is saved before the history copy is written from the same object.
            exceptionDo.saveAndUpdate();
            exceptionDo.saveHisTable();
        }
    }


    /**
     * 构造消息通知bean
     *
     * @param statisCount
     * @return
     */
    public static MessageInfo getMessageInfoBySscParam(ExcRecordNotifyArgs args, Integer statisCount) {
        // Returns null when an argument, the title, a content with a placeholder, or any recipient
        // id is missing, so callers must check for null before sending.
        if (null == args || null == statisCount) {
            return null;
        }
        MessageInfo messageInfo = new MessageInfo();
        String titleValue = null;
        String contentValue = null;
        List<Map<String, String>> usersInfo = null;
        if (args.getTitle() != null) {
            titleValue = args.getTitle();
        }
        // Content is formatted only when it has a %d or %s placeholder, with statisCount as the
        // single argument; e.g. "%d records failed" and 5 give "5 records failed", while content
        // with no placeholder leaves contentValue null and the method returns null.
        if (args.getContent() != null && (args.getContent().contains("%d") || args.getContent().contains("%s"))) {
            contentValue = String.format(args.getContent(), statisCount);
        }

        if (args.getUserList() != null) {
            usersInfo = args.getUserList();
        }

        // Null when the list is empty or no entry has an "id" key, which also makes the method
        // return null below.
        List<Long> receiverIds = getUsersId(usersInfo);

        if (titleValue == null || contentValue == null || usersInfo == null || receiverIds == null) {
            return null;
        }


        ILocaleString title = new LocaleString();
        title.setLocaleValue_zh_CN(titleValue);
        messageInfo.setMessageTitle(title);
        ILocaleString content = new LocaleString();
        content.setLocaleValue_zh_CN(contentValue);
        messageInfo.setMessageContent(content);
        messageInfo.setUserIds(receiverIds);
        // The tag text is looked up through ResManager so it follows the current locale, while
        // title and content are set only for zh_CN.
        messageInfo.setMessageTag(ResManager.getLocaleString("异常通知", "ExceptionHelperUtil_0", "ssc-task-common"));
        messageInfo.setType("message");


        return messageInfo;

    }


    /**
     * 更改 或新增通知人员相关信息
     */
    public static void updateSscParam() {
        ExcRecordNotifyArgs args = new ExcRecordNotifyArgs();
        // The stored value is whatever inialData puts into a new args object, so any earlier
        // settings are overwritten rather than merged.
        args.inialData();
        String sscParam = args.toJsonString();
        //查询记录
        QFilter paramNameFilter = new QFilter("paramname", "=", PARAM_NAME);
        // Updates the existing parameter row if one matches the name, otherwise inserts a new row
        // with both name and value.
        if (QueryServiceHelper.exists("task_paramcontrol", new QFilter[]{paramNameFilter})) {
            DynamicObject saveData = BusinessDataServiceHelper.loadSingle("task_paramcontrol", "paramvalue", new QFilter[]{paramNameFilter});
            saveData.set("paramvalue", sscParam);
            SaveServiceHelper.save(new DynamicObject[]{saveData});
        } else {
            DynamicObject saveData = BusinessDataServiceHelper.newDynamicObject("task_paramcontrol");
            saveData.set("paramname", PARAM_NAME);
            saveData.set("paramvalue", sscParam);
            SaveServiceHelper.save(new DynamicObject[]{saveData});
        }


    }

    /**
     * 补偿中抛出异常后处理异常信息
     *
     * @param e   异常信息
     * @param dto 异常补偿DTO
     */
    public static void updateTableAfterCompensateException(Throwable e, ExceptionDTO dto) {
        if (e == null || dto == null) {
            return;
        }
        log.warn("CompensateExceptionMeta:" + dto);
        String exceptionMsg;
        // 错误信息
        if (e instanceof KDException) {
            exceptionMsg = ((KDException) e).getStackTraceMessage();
        } else {
            exceptionMsg = Arrays.toString(e.getStackTrace());
        }
        dto.setFailureReason(exceptionMsg);
        dto.setFailureMsg(e.getMessage());
        // Marks the record as FAILURE, which also counts this attempt in the retry counter.
        updateTableAfterCompensate(CompensateStatusEnum.FAILURE, dto);
    }

    /**
     * 补偿后更新记录表的各种字段信息
     *
     * @param statusEnum 补偿状态
     * @param eDto       异常补偿DTO
     */
    public static void updateTableAfterCompensate(CompensateStatusEnum statusEnum, ExceptionDTO eDto) {
        if (eDto == null || statusEnum == null) {
            return;
        }
        Date retryTime = new Date();//重试补偿的时间
        // The count is read from the stored record before this save, so a record holding 2 is
        // saved as 3; a DTO failing isLegalDto, or one with no stored row, starts from 0 and is
        // saved as 1.
        int retryCounts = getRetryCounts(eDto) + 1;//补偿次数加1
        String compensateStatus = statusEnum.getValue();//补偿状态
        CompensateFieldDTO cDto = new CompensateFieldDTO(retryTime, retryCounts, compensateStatus);

        log.info("CompensateMsg:" + cDto);
        updateTableData(eDto, cDto);
    }

    /**
     * 处理异常信息，如果还没插入过记录就插入，如果已经插入过记录就更新；
     *
     * @param dto
     */
    public static void updateTableAfterException(ExceptionDTO dto) {
        log.warn("saveTableMeta:" + dto);
        ExceptionHandlerUtil.handleException(dto);
    }

    /**
     * Requires bill id, bill type and exception code to be non-blank, the three values
     * getRetryCounts uses to find a record; a null dto throws NullPointerException.
     */
    public static boolean isLegalDto(ExceptionDTO dto) {
        return StringUtils.isNotBlank(dto.getBillId())
                && StringUtils.isNotBlank(dto.getBillType())
                && StringUtils.isNotBlank(dto.getExceptionCode());
    }

    /**
     * 批量补偿
     *
     * @param collection 数据库异常表数据
     * @param isAuto     是否自动处理
     * @return 返回成功条数
     */
    public static int batchCompensate(DynamicObjectCollection collection, boolean isAuto) {
        log.warn("批量补偿开始");
        if (collection == null) {
            return 0;
        }
        log.warn("补偿单据数目:" + collection.size());

        // Every DTO in this batch gets the same deal type, taken from isAuto.
        DealTypeEnum dealTypeEnum = isAuto ? DealTypeEnum.AutoDeal : DealTypeEnum.ManualDeal;
        List<ExceptionDO> excDoList = new ArrayList<>();
        for (DynamicObject excRecord : collection) {
            excDoList.add(new ExceptionDO(excRecord));
        }
        List<ExceptionDTO> excDtoList = new ArrayList<>();
        for (ExceptionDO excDo : excDoList) {
            // Records whose conversion yields null are dropped and never reach compensation.
            ExceptionDTO dto = DtoCreateFactory.transFromDo2Dto(excDo);
            if (dto != null) {
                dto.setDealType(dealTypeEnum.getValue());
                excDtoList.add(dto);
            }
        }
        return batchCompensateWithDTO(excDtoList);
    }

    /**
     * 判断任务是否存在，存在为true
     *
     * @param billId     业务单据id
     * @param taskTypeId 任务类型
     */
    public static boolean taskIsExisted(String billId, Long taskTypeId) {
        // A blank bill id or null task type gives false without querying.
        if (StringUtils.isBlank(billId) || taskTypeId == null) {
            return false;
        }
        QFilter[] qFilters = new QFilter[]{
                new QFilter("billid", "=", billId),
                new QFilter("tasktypeid", "=", taskTypeId)};
        //在任务表中是否存在
        boolean taskExisted = QueryServiceHelper.exists("task_task", qFilters);
        //在历史记录表中是否存在
        boolean taskHisExisted = QueryServiceHelper.exists("task_taskhistory", qFilters);
        // A task counts as existing if it is in either the live task table or the task history
        // table.
        return taskExisted || taskHisExisted;
    }

    /**
     * 批量补偿2
     *
     * @param excDtoList ExceptionDTO集合
     * @return 返回成功条数
     */
    private static int batchCompensateWithDTO(List<ExceptionDTO> excDtoList) {
        // Returns how many handlers reported success; e.g. four DTOs where one has no handler and
        // one handler returns false give 2. A null list gives 0.
        int count = 0;
        if (excDtoList != null) {
            for (ExceptionDTO excDto : excDtoList) {
                //获取对应的补偿实例
                CompensateHandler handler = CompensateCreateFactory.getCompensateInstance(excDto);
                if (handler != null) {
                    boolean compensateSuccess = handler.exceptionCompensate();
                    if (compensateSuccess) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 数据转换为通知id集合
     *
     * @param usrInfo 转为id数组
     * @return
     */
    private static List<Long> getUsersId(List<Map<String, String>> usrInfo) {
        List<Long> userIds = new ArrayList<>();
        if (usrInfo != null && usrInfo.size() > 0) {
            for (Map<String, String> map : usrInfo) {
                if (map.get("id") != null) {
                    // A non-numeric id makes Long.valueOf throw NumberFormatException, which ends
                    // the message build.
                    userIds.add(Long.valueOf(map.get("id")));
                }
            }
        }
        if (userIds.size() > 0) {
            return userIds;
        }
        // Null instead of an empty list, which getMessageInfoBySscParam treats as having no
        // recipients.
        return null;
    }


    /**
     * 获取补偿次数
     *
     * @param eDto 异常实体dto
     * @return int
     */
    private static int getRetryCounts(ExceptionDTO eDto) {
        int count = 0;
        if (isLegalDto(eDto)) {
            QFilter[] filters = new QFilter[]{
                    new QFilter("billid", "=", eDto.getBillId()),
                    new QFilter("billtype", "=", eDto.getBillType()),
                    new QFilter("exceptiontype", "=", eDto.getExceptionCode())};
            // Only the retrycounts field of the first matching record is read; when none matches,
            // the count stays 0.
            DynamicObject dyn = QueryServiceHelper.queryOne("task_exceptionrecord", "retrycounts", filters);
            if (dyn != null) {
                count = dyn.getInt("retrycounts");
            }
        }
        return count;
    }


    /**
     * 合并dto,do; 转为do
     *
     * @param eDto
     * @param cDto
     * @return
     */
    private static ExceptionDO merge2ExceptionDo(ExceptionDTO eDto, CompensateFieldDTO cDto) {
        if (eDto == null || cDto == null) {
            return null;
        }
        // Each non-null field of cDto overwrites the matching field of the converted DO; null
        // fields leave the DTO's values in place.
        ExceptionDO exceptionDo = eDto.transform2Do();
        // 处理重试时间
        if (exceptionDo != null) {
            if (cDto.getRetryTime() != null) {
                exceptionDo.setRetryTime(cDto.getRetryTime());
            }
            // 处理重试次数
            if (cDto.getRetryCounts() != null) {
                exceptionDo.setRetryCounts(cDto.getRetryCounts());
            }
            // 处理是否通知到人
            if (cDto.getIsNotified() != null) {
                exceptionDo.setIsNotified(cDto.getIsNotified());
            }
            // 处理通知方式
            if (cDto.getNotifyType() != null) {
                exceptionDo.setNotifyType(cDto.getNotifyType());
            }
            // 处理通知人
            if (cDto.getNotifyMember() != null) {
                exceptionDo.setNotifyMember(cDto.getNotifyMember());
            }
            // 补偿状态的处理
            if (cDto.getCompensateStatus() != null) {
                exceptionDo.setCompensateStatus(cDto.getCompensateStatus());
            }
        }
        return exceptionDo;
    }

}
