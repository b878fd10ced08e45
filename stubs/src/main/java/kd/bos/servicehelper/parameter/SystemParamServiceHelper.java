// Stand-in for the Kingdee platform type kd.bos.servicehelper.parameter.SystemParamServiceHelper: the apps' parameters.
package kd.bos.servicehelper.parameter;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** An app's parameters are bos_appparameter rows (app, view type, organisation, key) whose value is JSON text. */
public class SystemParamServiceHelper {

    /** The parameter's value (a JSON true gives a Boolean), or null when the app has not set it for the organisation. */
    public static Object loadAppParameterFromCache(AppParam appParam, String paramKey) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_appparameter", "paramvalue", new QFilter[] {
            new QFilter("appid", "=", appParam.getAppId()), new QFilter("viewtype", "=", appParam.getViewType()),
            new QFilter("org", "=", appParam.getOrgId()), new QFilter("paramkey", "=", paramKey)});
        return row == null ? null : JSON.parse(row.getString("paramvalue"));
    }
}
