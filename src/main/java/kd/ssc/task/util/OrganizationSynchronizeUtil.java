/*
 * Rewrites the accepting-organization entries of task bills from a batch of sync records, and
 * writes one sync log row for each record. The list-taking constructor looks up the organizations
 * related to each distinct shared-center id once. It stores them per bill id in bizBillOrgMap,
 * which every later step reads. A sync run can first validate each record. It then rebuilds the
 * sscbillorgpar collection of each loadable bill that has organizations and is not marked failed,
 * builds success, warning or error logs, and saves bills and logs in one required transaction. The
 * no-argument constructor leaves both the list and the map empty, so either run returns 0.
 */
package kd.ssc.task.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;

/**
 * 根据提供的数据，修改业务单据受理组织
 */
public class OrganizationSynchronizeUtil {
    
    
    private static final Log log = LogFactory.getLog(OrganizationSynchronizeUtil.class);

    /**
     * Maps each bill id to the organization list resolved for its shared center. Bills with the
     * same center hold the same list instance, and later steps add fresh empty lists for ids that
     * have no entry.
     */
    private Map<Long,List<Long>> bizBillOrgMap;
    //同步的数据
    private List<SynBailedOrgDTO> synBailedDtos;

    public OrganizationSynchronizeUtil() {
        synBailedDtos = new ArrayList<>();
        bizBillOrgMap = new HashMap<>(16);
    }


    /**
     * Organizations are resolved here rather than during the sync, so one relation query runs for
     * each distinct non-zero shared-center id.
     */
    public OrganizationSynchronizeUtil(List<SynBailedOrgDTO> synBailedDtos) {
        if(synBailedDtos == null){
            throw new IllegalArgumentException(ResManager.loadKDString("入参不能为空值。", "OrganizationSynchronizeUtil_14", "ssc-task-common"));
        }
        this.synBailedDtos = synBailedDtos;
        this.bizBillOrgMap = dataPrepared(synBailedDtos);
    }



    /**
     * 根据数据自动更新受理组织
     *
     * @return 更新的业务单据数据量
     */
    @SuppressWarnings("resource")
    public int synBailedOrganizationForList() {
        // Stays 0 unless both saves finish and the transaction closes. Any exception below is
        // logged, and this 0 is returned.
        int successDataSize = 0;
        //空对象不用执行
        if (synBailedDtos.isEmpty()){
            return successDataSize;
        }
        // Order matters here: validation and bill construction put empty lists into bizBillOrgMap
        // for ids it lacks, and getAllLogInfo relies on that when it reads the map without a null
        // check.
        try {
            //数据的检验
            Map<Long, String> failedMap = dataValidate();
            //存在错误的数据
            Set<Long> failedKeySet = failedMap.keySet();
            //将数据同步至bizbillId的中
            List<DynamicObject> successData = constructBizDataWithBailedOrg(failedKeySet);
            //生成失败日志
            List<DynamicObject> logData = getAllLogInfo(failedMap);
            //此处使用必须！
            TXHandle txHandle = TX.required(this.getClass().getName()+"synBailedOrganizationForList");
            Throwable primaryError = null;
            try {
                try {
                     // Bills are saved before logs inside the same transaction, so a failure in
                     // either save rolls back both.
                     SaveServiceHelper.save(successData.toArray(new DynamicObject[0]));
                     SaveServiceHelper.save(logData.toArray(new DynamicObject[0]));
                     //规则保存成功才算真的成功
                } catch (Exception saveError) {
                    // Marks rollback before rethrowing, so closing the handle also undoes the bill
                    // save when only the log save failed.
                    txHandle.markRollback();
                    throw saveError;
                }
            } catch (Throwable thrown) {
                primaryError = thrown;
                throw thrown;
            } finally {
                if (txHandle != null) {
                    // A close failure after an earlier error is attached as suppressed, so the
                    // original cause reaches the outer log. Without an earlier error, a close
                    // failure propagates by itself.
                    if (primaryError != null) {
                        try {
                            txHandle.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        txHandle.close();
                    }
                }
            }
            // Counts updated bills only, so records that ended as warnings or failures, and bills
            // that could not be loaded, are left out. A repeated bill id counts once for each
            // occurrence, because each occurrence is loaded and added.
            successDataSize = successData.size();
        } catch (Exception e) {
            // The whole batch's bill ids are logged because all records share one transaction.
            // Throwables that are not Exceptions are not caught here and leave the method.
            log.error("业务单据批量同步适用组织失败，本次同步数据Id："+synBailedDtos.stream().map(SynBailedOrgDTO::getBizBillId).collect(Collectors.toList()),e);
        }
        return successDataSize;
    }

    /**
     * 不进行数据验证的同步
     * @return 同步成功的数量
     */
    @SuppressWarnings("resource")
    public int synBailedOrganizationWithoutValidate(){
        // Same flow as synBailedOrganizationForList but with no record excluded. A record with
        // shared-center id 0 or a blank source bill therefore finds an empty list and gets a
        // warning log instead of an error log.
        int successDataSize = 0;
        //空对象不用执行
        if (synBailedDtos.isEmpty()){
            return successDataSize;
        }
        try {
            //不进行数据的检验，存在错误的数据为空
            Set<Long> failedKeySet = new HashSet<>(0);
            //将数据同步至bizbillId的中
            List<DynamicObject> successData = constructBizDataWithBailedOrg(failedKeySet);
            //生成同步日志
            List<DynamicObject> logData = getAllLogInfo(new HashMap<>());
            //此处使用必须！
            TXHandle txHandle = TX.required(this.getClass().getName()+"synBailedOrganizationWithoutValidate");
            Throwable primaryError = null;
            try {
                try {
                    SaveServiceHelper.save(successData.toArray(new DynamicObject[0]));
                    SaveServiceHelper.save(logData.toArray(new DynamicObject[0]));
                    //规则保存成功才算真的成功
                } catch (Exception saveError) {
                    txHandle.markRollback();
                    throw saveError;
                }
            } catch (Throwable thrown) {
                primaryError = thrown;
                throw thrown;
            } finally {
                if (txHandle != null) {
                    if (primaryError != null) {
                        try {
                            txHandle.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        txHandle.close();
                    }
                }
            }
            successDataSize = successData.size();
        } catch (Exception e) {
            log.error("业务单据批量同步适用组织失败，本次同步数据Id："+synBailedDtos.stream().map(SynBailedOrgDTO::getBizBillId).collect(Collectors.toList()),e);
        }
        return successDataSize;
    }


    /**
     * 根据存在的bosid，获取所属共享中心能够委托的组织
     * @param synBailedDtos 原始同步数据
     * @return bill和sscid的映射
     */
    private Map<Long, List<Long>> dataPrepared(List<SynBailedOrgDTO> synBailedDtos) {
        // A later record with a repeated bill id overwrites the earlier entry. Records with
        // shared-center id 0 get no entry here, and later steps treat the missing entry as an
        // empty list.
        Map<Long, List<Long>> bizBillOrgMap = new HashMap<>(synBailedDtos.size());
        //共享中心和适用组织的映射
        Map<Long, List<Long>> orgEntrustMap = new HashMap<>(16);
        for (SynBailedOrgDTO dto : synBailedDtos) {
            Long bizBillId = dto.getBizBillId();
            Long sscId = dto.getSscid();
            //所属共享中心为0，则没必要进行处理
            if (sscId != 0L){
                // orgEntrustMap caches lookups per center. For example, five records spread over
                // two centers trigger two relation queries.
                if(!orgEntrustMap.containsKey(sscId)){
                    List<Long> bailedOrg = getAllBailedOrganization(sscId);
                    orgEntrustMap.put(sscId,bailedOrg);
                    bizBillOrgMap.put(bizBillId, bailedOrg);
                }else {
                    List<Long> bailedOrg = orgEntrustMap.get(sscId);
                    bizBillOrgMap.put(bizBillId, bailedOrg);
                }
            }
        }
        return bizBillOrgMap;
    }


    /**
     * 获得所有的日志信息
     *
     * @param failedMap 存在错误的映射
     * @return 一条单据信息
     */
    private List<DynamicObject> getAllLogInfo(Map<Long, String> failedMap) {
        // A record listed in failedMap gets an error log with its message. Otherwise an empty
        // organization list gives a failure-status log saying the delegation is not set, and a
        // non-empty list gives a success log.
        List<DynamicObject> logData = new ArrayList<>(synBailedDtos.size());
        for(SynBailedOrgDTO dto : synBailedDtos){
            Long bizBillId = dto.getBizBillId();
            Set<Long> failedIdSet = failedMap.keySet();
            //错误的数据
            if (failedIdSet.contains(bizBillId)) {
                String failedMsg = failedMap.get(bizBillId);
                //构建单条错误的业务消息
                logData.add(buildSynErrorLog(dto, failedMsg));
            } else {
                // There is no null check, so the entry must already exist;
                // constructBizDataWithBailedOrg guarantees this for every id it does not skip,
                // which is why it has to run first.
                List<Long> bailedOrg = bizBillOrgMap.get(bizBillId);
                //业务单据对应的适用组织为空，则记录同步失败的日志
                if (bailedOrg.isEmpty()) {
                    logData.add(buildSynWarnLog(dto));
                    continue;
                }
                //正常数据
                logData.add(buildSynSuccessLog(dto));
            }

        }
        return logData;
    }

    /**
     * 生成同步的业务数据
     *
     * @param failedKeySet 存在错误的id
     * @return 一条单据信息
     */
    private List<DynamicObject> constructBizDataWithBailedOrg(Set<Long> failedKeySet) {
        List<DynamicObject> successData = new ArrayList<>(synBailedDtos.size());
        //跳过存在错误的数据
        for (SynBailedOrgDTO dto : synBailedDtos) {
            Long bizBillId = dto.getBizBillId();
            if (failedKeySet.contains(bizBillId)) {
                continue;
            }
            // computeIfAbsent leaves an empty list in the shared map, and getAllLogInfo reads it
            // later.
            List<Long> bailedOrg = bizBillOrgMap.computeIfAbsent(bizBillId, k -> new ArrayList<>(0));
            if (!bailedOrg.isEmpty()) {
                DynamicObject update = updateBizData(bizBillId, bailedOrg);
                // A null result means the bill could not be loaded, so it is not saved. Its log
                // still depends only on the organization list.
                if (update != null){
                    successData.add(update);
                }
            }
        }
        return successData;
    }

    /**
     * 检验数据
     *
     * @return 可以反向寻找business_id，每条数据记录一个业务单据，可以一次性存入多条数据;其中也有可能存在重复的数据，这里只要保留最后一条就行
     */
    public Map<Long, String> dataValidate() {
        // Only failing records enter the map. For a bill id seen twice, the later message replaces
        // the earlier one, and a failure by either record excludes every record with that id from
        // the update.
        Map<Long, String> failed = new HashMap<>(synBailedDtos.size());
        for (SynBailedOrgDTO eachDto : synBailedDtos) {
            //校验数据并生成验证结果
            Map.Entry<Boolean, String> validateResult = validate(eachDto);
            if (!validateResult.getKey()) {
                failed.put(eachDto.getBizBillId(), validateResult.getValue());
            }
        }
        return failed;
    }


    /**
     * 根据单条数据验证其正确性
     *
     * @return 验证结果: true为正确设置
     */
    private Map.Entry<Boolean ,String> validate(SynBailedOrgDTO dto) {
        // A missing shared center or a blank source bill fails. An empty organization list passes
        // with an empty message, so it later becomes a warning log rather than an error. Otherwise
        // BizBillValidateUtil decides whether adding the organizations affects the bill.
        Long bizBillId = dto.getBizBillId();
        Long sscid = dto.getSscid();
        String bindBill = dto.getBindBill();
        //数据的基本校验
        if (sscid == 0L ||StringUtils.isBlank(bindBill)){
            //错误原因是由于字段缺失导致的，具体的需要看sscId是否为0L
            return new AbstractMap.SimpleEntry<>(false, getErrorLogCausedByData(dto));
        }
        //该业务单据是否在委托关系中被占用
        List<Long> bailedOrg = bizBillOrgMap.computeIfAbsent(bizBillId, k -> new ArrayList<>(0));
        //适用的组织为空转向warn
        if (bailedOrg.isEmpty()){
            return new AbstractMap.SimpleEntry<>(true,"");
        }
        return validateOrgUsed(bailedOrg, dto);
    }

    /**
     * 当记录单据格式出现错误时候的提示信息
     * @param dto 原始数据结构
     * @return 错误原因
     */
    private String getErrorLogCausedByData(SynBailedOrgDTO dto) {
        String failedMsg;
        // A zero shared-center id takes precedence when both fields are missing.
        if (dto.getSscid() == 0L) {
            failedMsg = ResManager.loadKDString("字段“共享中心”缺失，同步失败。","OrganizationSynchronizeUtil_1","ssc-task-common");
        } else {
            failedMsg = ResManager.loadKDString("字段“来源单据”缺失，同步失败。","OrganizationSynchronizeUtil_2","ssc-task-common");
        }
        return failedMsg;
    }

    private DynamicObject buildSynErrorLog(SynBailedOrgDTO dto,String failedMsg) {
        return buildSynLog(dto,false,failedMsg);
    }

    private DynamicObject buildSynSuccessLog(SynBailedOrgDTO dto) {
        return buildSynLog(dto, true,"");
    }

    private DynamicObject buildSynWarnLog(SynBailedOrgDTO dto) {
        String msg  = ResManager.loadKDString("共享中心委托关系未设置，同步失败。","OrganizationSynchronizeUtil_8","ssc-task-common");
        return buildSynLog(dto, false, msg);
    }

    private DynamicObject buildSynLog(SynBailedOrgDTO dto,boolean synSuccess,String failedMsg) {
        // synstatus is "0" for success and "1" for both failures and warnings.
        DynamicObject opLogDyo = BusinessDataServiceHelper.newDynamicObject("task_synorglog");
        Long bizBillId = dto.getBizBillId();
        Long sscid = dto.getSscid();
        opLogDyo.set("bizbill",bizBillId);
        opLogDyo.set("sscid",sscid);
        opLogDyo.set("syntime",new Date());
        if(synSuccess){
            opLogDyo.set("synstatus","0");
        }else {
            opLogDyo.set("synstatus","1");
        }
        // The reason is cut to its first 150 characters; for example, a 200-character message
        // keeps characters 0 to 149. failedMsg must not be null because length() is called on it.
        if(failedMsg.length()>150){
            failedMsg = failedMsg.substring(0,150);
        }
        opLogDyo.set("failurereason", failedMsg);
        return opLogDyo;
    }

    /**
     * 根据orgId进行维度委托关系的查询,管理维度默认含有orgId
     *
     * @param sscid sscid
     * @return 可以被委托的orgId
     */
    private List<Long> getAllBailedOrganization(Long sscid) {
        OrgRelationParam param = new OrgRelationParam();
        // The view-type code and direction are passed as given, and the center itself is left out
        // of the result.
        param.setOrgId(sscid);
        param.setToViewType("12");
        param.setDirectViewType("fromorg");
        // 获得的组织不包含自身
        param.setIncludeSelf(false);
        return OrgUnitServiceHelper.getBizRelationOrgIds(param);
    }

    /**
     * @param bizBillId 业务单据
     * @param bailedOrg 适用组织
     * @return 单条数据
     */
    private DynamicObject updateBizData(Long bizBillId, List<Long> bailedOrg) {
        DynamicObject bizBillDyo = null;
        try {
            // A load exception is logged and yields null, as does a bill that is not found.
            bizBillDyo = BusinessDataServiceHelper.loadSingle(bizBillId, "task_taskbill");
        } catch (Exception e) {
            log.error("业务单据不存在", e);
            return null;
        }
        if (bizBillDyo != null) {
            // Clears the existing rows and adds one row per organization, so the result replaces
            // rather than merges; for example, orgs [10, 20] leave exactly two rows.
            DynamicObjectCollection orgs = bizBillDyo.getDynamicObjectCollection("sscbillorgpar");
            orgs.clear();
            for (Long orgId : bailedOrg) {
                DynamicObject newOrg = orgs.addNew();
                newOrg.set("fbasedataid", orgId);
            }
            bizBillDyo.set("sscbillorgpar", orgs);
        }
        return bizBillDyo;
    }

    /**
     * Returns the live map, so callers see and can change the lists the sync uses.
     */
    public Map<Long, List<Long>> getBizBillOrgMap() {
        return bizBillOrgMap;
    }

    /**
     * Replacing the map after construction changes which organizations the next run writes. Ids
     * missing from the new map are treated as having an empty list.
     */
    public void setBizBillOrgMap(Map<Long, List<Long>> bizBillOrgMap) {
        this.bizBillOrgMap = bizBillOrgMap;
    }

    /**
     * 判断这些组织新增后是否对业务单据的结果有影响
     *
     * @param needAddOrg 需要增加的受理组织
     * @param dto        同步数据
     * @return 结果
     */
    private Map.Entry<Boolean, String> validateOrgUsed(List<Long> needAddOrg, SynBailedOrgDTO dto) {
        // An empty list passes without calling BizBillValidateUtil.
        if(needAddOrg.isEmpty()){
            return new AbstractMap.SimpleEntry<>(Boolean.TRUE,"");
        }
        String bindbill = dto.getBindBill();
        Long bizBillId = dto.getBizBillId();
        Long applyCondId = dto.getAppCondId();
        return BizBillValidateUtil.validateOrgUsed(needAddOrg, bizBillId, bindbill, applyCondId);
    }
}
