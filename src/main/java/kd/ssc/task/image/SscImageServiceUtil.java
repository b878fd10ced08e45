/*
 * Looks up and updates rows of the task_billimagemap entity, which links bills to image numbers,
 * by image number or by bill id. It also reads the bill type's bound bill and the enabled
 * image-system configuration, and decides whether image buttons should show. The read helpers use
 * QueryServiceHelper and return plain query rows. The two update methods instead load the entity
 * with BusinessDataServiceHelper, set one field and save it back. NextToEAS builds a user id/name
 * map from the integration service's external data for the current user, while showTips and the
 * two display-control methods serve list forms.
 */
package kd.ssc.task.image;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.fs.util.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.sysint.servicehelper.SysIntegrationServiceHelper;
import kd.bos.util.CollectionUtils;

public class SscImageServiceUtil {
    /**
     * 根据过滤条件查效验是否存在影像映射关系。
     *
     * @param filters
     * @return
     */
    private static DynamicObject getImageMap(QFilter[] filters) {
        // queryOne returns a single row, or null when nothing matches, so callers of the two
        // public lookups must handle null; if several rows match, only one comes back.
        return QueryServiceHelper.queryOne("task_billimagemap", "id,billid,imagenumber,imagestate,needimagescan", filters);
    }

    /**
     * 根据业务单据类型id获取业务单据id与编码
     *
     * @param billTypeId
     * @return
     */
    public static DynamicObject getBindBillById(long billTypeId) {
        QFilter filter = new QFilter("id", "=", billTypeId);
        QFilter[] filters = new QFilter[] {filter};
        // The bound bill's id and number are read through the task_taskbill reference, so the
        // returned row carries them under the keys "bindbill.id" and "bindbill.number".
        DynamicObject bindBill = QueryServiceHelper.queryOne("task_taskbill", "bindbill.id, bindbill.number", filters);
        if (bindBill == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("找不到此业务单据类型：%s。", "SscImageServiceUtil_1", "ssc-task-common"), billTypeId));
        }
        return bindBill;
    }

    /**
     * 根据影像编号，查询是否存在影像映射关系。
     *
     * @param imageNumber
     * @return
     * @throws KDException
     */
    public static DynamicObject getImageMapByImageNumber(String imageNumber) throws KDException {
        QFilter filter = new QFilter("imagenumber", "=", imageNumber);
        QFilter[] filters = new QFilter[] {filter};
        return getImageMap(filters);
    }

    /**
     * 根据业务单号ID，查询是否存在影像映射关系。
     *
     * @param billID
     * @return
     * @throws KDException
     */
    public static DynamicObject getImageMapByBillId(String billID) throws KDException {
        QFilter filter = new QFilter("billid", "=", billID);
        QFilter[] filters = new QFilter[] {filter};
        return getImageMap(filters);
    }

    /**
     * 根据影像编号，更新影像映射关系的影像是否重新扫描状态。
     *
     * @param imageNumber
     */
    public static void updateImageScanIntoRescan(String imageNumber) {
        QFilter filter = new QFilter("imagenumber", "=", imageNumber);
        QFilter[] filters = new QFilter[] {filter};
        // Loads the entity rather than a query row so it can be passed to SaveServiceHelper.save;
        // only id, imagestate and needimagescan are loaded.
        DynamicObject image = BusinessDataServiceHelper.loadSingle("task_billimagemap", "id,imagestate,needimagescan", filters);
        image.set("needimagescan", '1');
        SaveServiceHelper.save(new DynamicObject[] {image});
    }

    /**
     * 调用EAS接口所需要的基础数据参数
     *
     * @return
     */
    public static Map NextToEAS() {
        new SysIntegrationServiceHelper();
        Map<String, String> map = new HashMap<>();
        // The current user id comes from the request context and is turned into text because
        // getExternalData takes the local id as a string.
        String userID = String.valueOf(RequestContext.get().getUserId());
        // Asks the integration service for the external data linked to this user's bos_person
        // record; the result is read by the keys "id" and "name".
        Map<String, String> externalData = SysIntegrationServiceHelper.getExternalData(1L, "bos_person", userID, null, null);
        String EASuserID = externalData.get("id");
        // When no linked id exists (null or empty), a fixed id is substituted so EASuserID is
        // never empty; the name gets no default and may be null.
        if (StringUtils.isEmpty(EASuserID)) {
            EASuserID = "qXxoe6X7T9iQePymnEYevYDvfe0=";
        }
        String EASuserName = externalData.get("name");

        // 用户id
        map.put("EASuserID", EASuserID);
        // 用户名称
        map.put("EASuserName", EASuserName);
        return map;
    }

    /**
     * 获取启用的影像系统配置：影像系统IP、编码、外部系统编码
     *
     * @return
     */
    public static DynamicObject getImageSys() {
        // Only configurations whose enable field is "A" qualify; when none exists a business
        // exception is thrown instead of returning null.
        QFilter filter = new QFilter("enable", "=", "A");
        QFilter[] filters = new QFilter[] {filter};
        DynamicObject dyn = QueryServiceHelper.queryOne("bas_imageconfig", "id,imagesystermip,number,externalerp.number", filters);
        if (dyn == null) {
            throw new KDBizException(ResManager.loadKDString("无启用的影像系统。", "SscImageServiceUtil_2", "ssc-task-common"));
        }

        return dyn;
    }

    /**
     * 更新影像单据影像状态。
     *
     * @param imageNumber
     * @param imageState
     */
    public static void updateAccountByImageNumber(String imageNumber, String imageState) {
        QFilter filter = new QFilter("imagenumber", "=", imageNumber);
        QFilter[] filters = new QFilter[] {filter};
        // Loads only id and imagestate, writes the new state onto the single entity and saves it.
        DynamicObject image = BusinessDataServiceHelper.loadSingle("task_billimagemap", "id,imagestate", filters);
        image.set("imageState", imageState);
        SaveServiceHelper.save(new DynamicObject[] {image});
    }

    /**
     * 未选择或选择了多个任务时给出提示
     *
     * @param selectedRows
     * @param view
     * @return
     */
    public static boolean showTips(ListSelectedRowCollection selectedRows, IFormView view) {
        // An empty selection and a selection spanning several tasks show the same tip; returning
        // true tells the caller to stop the action.
        if (selectedRows.size() == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择一个任务。", "SscImageServiceUtil_3", "ssc-task-common"));
            return true;
        }

        // Rows are collapsed by primary key, so several selected rows of the same task count as
        // one; two rows with key 5 give a set of size 1 and no tip.
        Set<Long> taskIds = new HashSet<>(8);

        for (ListSelectedRow selectedRow : selectedRows) {
            taskIds.add((Long)selectedRow.getPrimaryKeyValue());
        }

        if (taskIds.size() > 1) {
            view.showTipNotification(ResManager.loadKDString("请选择一个任务。", "SscImageServiceUtil_3", "ssc-task-common"));
            return true;
        }

        return false;
    }

    /**
     * 判断共享中心下是否存在启用影像的业务类型，用于控制影像按钮显示
     *
     * @param sscId
     * @param billTypeIdList
     * @return
     */
    public static boolean imageDisplayCtrl(Long sscId, List<Long> billTypeIdList) {
        // Defaults to true, so a null or zero sscId shows the image button without any query.
        boolean displayImage = true;
        if (sscId != null && sscId != 0) {
            QFilter qFilter = new QFilter("ssccenter", "=", sscId);
            QFilter imageFilter = new QFilter("isuseimage", "=", "1");
            // With a null or empty id list the check covers every bill type of the center;
            // otherwise it covers only the listed ids.
            if (CollectionUtils.isNotEmpty(billTypeIdList)) {
                QFilter idFilter = new QFilter("id", "in", billTypeIdList);
                qFilter.and(idFilter);
            }
            // True when at least one task_taskbill row matches the center (and the id list, if
            // given) and has isuseimage "1".
            displayImage = QueryServiceHelper.exists("task_taskbill",
                    new QFilter[] {qFilter, imageFilter});
        }

        return displayImage;
    }

    /**
     * 影像按钮控制
     *
     * @param billTypeId
     * @return
     */
    public static boolean imageDisplayCtrlById(Long billTypeId) {
        // A null id skips the query and returns true; otherwise the result is whether that bill
        // type has isuseimage "1".
        boolean displayImage = true;
        if (billTypeId != null) {
            QFilter qFilter = new QFilter("id", "=", billTypeId);
            QFilter imageFilter = new QFilter("isuseimage", "=", "1");
            displayImage = QueryServiceHelper.exists("task_taskbill",
                    new QFilter[] {qFilter, imageFilter});
        }

        return displayImage;
    }

}
