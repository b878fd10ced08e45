// Stand-in for the Kingdee platform type kd.bos.servicehelper.DispatchServiceHelper: calls a microservice of an app.
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
