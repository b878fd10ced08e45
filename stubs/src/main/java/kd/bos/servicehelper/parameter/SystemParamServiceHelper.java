// Stand-in for the Kingdee platform type kd.bos.servicehelper.parameter.SystemParamServiceHelper: the apps' parameters.
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam appParam, String paramKey) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
