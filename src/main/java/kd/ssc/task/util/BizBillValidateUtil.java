/*
 * Validation helpers for task_taskbill records, querying by bound source bill, service center,
 * effective status, apply condition and applicable organizations. One group looks for other bills
 * with the same source bill that already cover any of the given organizations, and writes one
 * message line per overlapping bill and organization pair. Another checks that each organization
 * is covered by at least one matching bill and names the uncovered ones. A third tests whether any
 * bill with the given source bill and status exists in a center. The public methods fix the status
 * or mode codes and delegate to private query helpers.
 */
package kd.ssc.task.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 业务单据验证工具类
 */
public class BizBillValidateUtil {

    /**
     * 验证业务单据 & 单据类型 & 组织 唯一性；
     * 验证每个组织是否都被另一个已生效包含业务单据
     *
     * @return 返回一个键值对：键为验证结果标志，true、false分别代表通过与不通过；
     * 值为生效状态下组织是否被使用的验证信息
     */
    public static Map.Entry<Boolean, String> validateOrgUsed(List<Long> bailedOrg, long bizBillId, String bindBill, long applyCondId) {
        // Checks against bills whose effective status is "1"; validateOnWayBizBillOrgUsed runs the
        // same check against status "2".
        return validateOrgUsedByBizBillStatus(bailedOrg, bizBillId, bindBill, "1", applyCondId);
    }

    /**
     * 验证在途业务单据 & 单据类型 & 组织 唯一性；
     * 验证每个组织是否都被另一个已生效包含[在途]业务单据
     *
     * @return 返回一个键值对：键为验证结果标志，true、false分别代表通过与不通过；
     * 值为组织是否被使用的验证信息
     */
    public static Map.Entry<Boolean, String> validateOnWayBizBillOrgUsed(List<Long> bailedOrg, long bizBillId, String bindBill, long applyCondId) {
        return validateOrgUsedByBizBillStatus(bailedOrg, bizBillId, bindBill, "2", applyCondId);
    }

    public static boolean existMultiEffectiveBizBill(long sscid, String bindBill) {
        // True when at least one bill with status "1" and this source bill exists in the center;
        // it runs an exists query and does not count rows.
        return existMultiBizBill(sscid, bindBill, "1");
    }

    /**
     * 判断业务单据是否唯一，更新业务单据时，该方法不包括自身数据
     */
    public static boolean existMultiEffectiveBizBillIncludeIdFilter(long sscid, long bizBillId, String bindBill) {
        // An id of zero is rejected as well as a negative one.
        if (sscid <= 0) {
            throw new IllegalArgumentException(ResManager.loadKDString("入参：sscid不能为负数。", "BizBillValidateUtil_2", "ssc-task-common"));
        }
        if (bizBillId <= 0) {
            throw new IllegalArgumentException(ResManager.loadKDString("入参：bizBillId不能为负数。", "BizBillValidateUtil_3", "ssc-task-common"));
        }
        if (StringUtils.isBlank(bindBill)) {
            throw new IllegalArgumentException(ResManager.loadKDString("入参：bindBill不能为空值或空串。", "BizBillValidateUtil_4", "ssc-task-common"));
        }
        List<QFilter> qFilterList = new ArrayList<>(4);
        qFilterList.add(new QFilter("bindbill", "=", bindBill));
        qFilterList.add(new QFilter("ssccenter", "=", sscid));
        qFilterList.add(new QFilter("effective", "=", "1"));
        // Excluding the bill's own id lets an update check for other bills without matching
        // itself.
        qFilterList.add(new QFilter("id", "!=", bizBillId));
        return QueryServiceHelper.exists("task_taskbill", qFilterList.toArray(new QFilter[0]));
    }

    /**
     * 判断核算组织是否都已配置在工作流创建任务模式的生效业务单据中
     * 若有未配置的组织返回{@code false}，否则返回{@code true}。
     *
     * @param useOrgIds 适用组织
     * @param bindBill  关联的业务单据
     */
    public static Map.Entry<Boolean, String> checkUseOrgOfOnWayBizBIll(String bindBill, List<Long> useOrgIds) {
        // 1.获取未配置的组织
        Map<Long, String> failOrgMap = getOrgMapOfFailBizBillCon(bindBill, useOrgIds, "1", "1");
        // The helper is called with mode "1" and status "1". It also removes covered ids from
        // useOrgIds, so the caller's list is changed and must be modifiable. A null map means
        // every organization is covered.
        if (failOrgMap != null && failOrgMap.size() > 0) {
            String[] orgNameCol = failOrgMap.values().toArray(new String[0]);
            StringBuilder jointOrgName = new StringBuilder();
            // 拼接组织名称
            if (failOrgMap.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    jointOrgName.append(orgNameCol[i]).append(i != 4 ? "," : "");
                }
                jointOrgName.append(String.format(ResManager.loadKDString("等%s个组织", "BizBillValidateUtil_6", "ssc-task-common"),
                        failOrgMap.size()));
            } else {
                jointOrgName = new StringBuilder(String.join(",", orgNameCol));
            }
            String orgBizBillCheckMsg = String.format(ResManager.loadKDString("不存在一个生效状态的业务单据，且任务创建模式为工作流创建任务，适用于核算组织“%s”，无法在途生效。请将核算组织配置于对应的共享中心业务单据适用组织范围中。", "BizBillValidateUtil_5", "ssc-task-common"),
                    jointOrgName);
            return new AbstractMap.SimpleEntry<>(Boolean.FALSE, orgBizBillCheckMsg);
        }
        return new AbstractMap.SimpleEntry<>(Boolean.TRUE, "");
    }

    /**
     * 功能描述:
     * 获取未关联到符合条件业务单据的组织（id与名称），全部已关联时返回null；
     * 已关联的组织会从accountOrgIds中移除
     *
     * @param bindBill          业务单据
     * @param accountOrgIds     要判断的核算组织
     * @param createTaskModel   创建任务模式
     * @param effectiveStatus   生效状态
     * @return java.util.Map<java.lang.Long, java.lang.String>
     */
    public static Map<Long, String> getOrgMapOfFailBizBillCon(String bindBill, List<Long> accountOrgIds,
                                                              String createTaskModel, String effectiveStatus) {
        // Missing input returns null, the same value that signals that every organization is
        // covered.
        if (StringUtils.isEmpty(bindBill) || accountOrgIds == null || accountOrgIds.isEmpty()) {
            return null;
        }
        // 构造过滤条件
        QFilter bindBillFilter = new QFilter("bindbill", "=", bindBill);
        QFilter effectiveFilter = new QFilter("effective", "=", effectiveStatus);
        QFilter createModelFilter = new QFilter("createtaskmodel", "=", createTaskModel);
        // sscbillorgpar holds several organizations per bill; the query returns one row per
        // matching bill and organization pair, so an organization linked from several bills
        // appears more than once.
        QFilter sscOrgParFilter = new QFilter("sscbillorgpar.FBasedataId", "in", accountOrgIds);
        // 查询已关联业务单据的组织
        DynamicObjectCollection connectedOrgCol = QueryServiceHelper.query("task_taskbill", "sscbillorgpar.FBasedataId accountOrgId",
                new QFilter[]{bindBillFilter, createModelFilter, effectiveFilter, sscOrgParFilter});
        // 已关联业务单据的组织id集合
        List<Long> connectedOrgIds = connectedOrgCol.stream()
                .map(dyn -> dyn.getLong("accountOrgId")).collect(Collectors.toList());
        // 排除已关联的组织，只剩下未关联业务单据的组织
        accountOrgIds.removeAll(connectedOrgIds);
        // removeAll drops every occurrence, so repeated ids from the query or the input do no
        // harm; what remains are the uncovered ids.
        if (accountOrgIds.size() < 1) {
            return null;
        }
        // Names are looked up only for the uncovered ids; an id with no bos_org row is absent from
        // the returned map.
        DynamicObjectCollection orgDynCol = QueryServiceHelper.query("bos_org", "id,name",
                new QFilter("id", "in", accountOrgIds).toArray());
        return orgDynCol.stream().collect(Collectors.toMap(
                dyn -> dyn.getLong("id"),
                dyn -> dyn.getString("name")
        ));
    }

    private static String constructValidateMsg(DynamicObject tkbillDyObj, long applyCondId) {
        StringBuilder orgReaptErrMsg = new StringBuilder();
        // A positive applyCondId picks the template that also mentions the apply condition; both
        // templates take the same five arguments in the same order.
        String msgFormat = applyCondId > 0 ?
                ResManager.loadKDString("多个业务单据的来源单据（%1$s）相同且适用条件相同时，适用组织范围不能有交集：共享中心（%2$s）下业务单据（%3$s %4$s）的适用组织已引用组织（%5$s）", "OrganizationSynchronizeUtil_15", "ssc-task-common")
                : ResManager.loadKDString("多个业务单据的来源单据（%1$s）相同时，适用组织范围不能有交集：共享中心（%2$s）下业务单据（编号：%3$s；名称：%4$s）的适用组织已引用组织（%5$s）", "OrganizationSynchronizeUtil_9", "ssc-task-common");
        orgReaptErrMsg.append(String.format(msgFormat,
                // 来源单据
                tkbillDyObj.get("bindbill.name"),
                tkbillDyObj.get("ssccenter.name"),
                tkbillDyObj.get("number"),
                tkbillDyObj.get("name"),
                tkbillDyObj.get("sscbillorgpar.FBasedataId.name")));
        // Each message ends with a newline so that several can be joined into one text.
        orgReaptErrMsg.append('\n');
        return orgReaptErrMsg.toString();
    }

    private static boolean existMultiBizBill(long sscId, String bindBill, String bizBillStatus) {

        // Same argument checks as the id-filtered variant, without the bill id.
        if (sscId <= 0) {
            throw new IllegalArgumentException(ResManager.loadKDString("入参：sscid不能为负数。", "BizBillValidateUtil_2", "ssc-task-common"));
        }
        if (StringUtils.isBlank(bindBill)) {
            throw new IllegalArgumentException(ResManager.loadKDString("入参：bindBill不能为空值或空串。", "BizBillValidateUtil_4", "ssc-task-common"));
        }
        List<QFilter> qFilterList = new ArrayList<>(3);
        qFilterList.add(new QFilter("bindbill", "=", bindBill));
        qFilterList.add(new QFilter("ssccenter", "=", sscId));
        qFilterList.add(new QFilter("effective", "=", bizBillStatus));
        return QueryServiceHelper.exists("task_taskbill", qFilterList.toArray(new QFilter[0]));
    }

    /**
     * @return java.util.Map.Entry <java.lang.Boolean, java.lang.String>
     * @description 验证业务单据、业务单据类型、适用组织唯一性;
     */
    private static Map.Entry<Boolean, String> validateOrgUsedByBizBillStatus(List<Long> bailedOrg, long bizBillId, String bindBill, String bizBIllStatus, long applyCondId) {
        // Bad input is reported through the returned entry rather than thrown, unlike the
        // existence checks.
        if (StringUtils.isBlank(bindBill)) {
            return new AbstractMap.SimpleEntry<>(Boolean.FALSE, ResManager.loadKDString("入参：bindBill不能为空值或空串。", "BizBillValidateUtil_0", "ssc-task-common"));
        }
        if (bailedOrg == null) {
            return new AbstractMap.SimpleEntry<>(Boolean.FALSE, ResManager.loadKDString("入参：bailedOrg不能为空值。", "BizBillValidateUtil_1", "ssc-task-common"));
        }
        // An empty organization list has nothing to overlap and passes.
        if (bailedOrg.isEmpty()) {
            return new AbstractMap.SimpleEntry<>(Boolean.TRUE, "");
        }
        StringBuilder errorMsg = new StringBuilder();
        QFilter bindBillFilter = new QFilter("bindbill", "=", bindBill);
        QFilter idFilter = new QFilter("id", "!=", bizBillId);
        QFilter effectiveFilter = new QFilter("effective", "=", bizBIllStatus);
        QFilter sscOrgParFilter = new QFilter("sscbillorgpar.FBasedataId", "in", bailedOrg);
        // The apply condition is always matched exactly, so an applyCondId of 0 is compared
        // against bills whose applycond is 0.
        QFilter applyCondFilter = new QFilter("applycond", "=", applyCondId);
        DynamicObjectCollection tkbillDyObjCol = QueryServiceHelper.query("task_taskbill",
                "number,name,ssccenter.name,sscbillorgpar.FBasedataId.name,bindbill.name",
                new QFilter[]{bindBillFilter, idFilter, effectiveFilter, sscOrgParFilter, applyCondFilter});
        // Each returned row is one overlapping bill and organization pair, so a bill that shares
        // three organizations adds three message lines.
        if (tkbillDyObjCol.size() == 0) {
            return new AbstractMap.SimpleEntry<>(Boolean.TRUE, "");
        } else {
            for (DynamicObject tkbillDyObj : tkbillDyObjCol) {
                errorMsg.append(constructValidateMsg(tkbillDyObj, applyCondId));
            }
            return new AbstractMap.SimpleEntry<>(Boolean.FALSE, errorMsg.toString());
        }
    }
}
