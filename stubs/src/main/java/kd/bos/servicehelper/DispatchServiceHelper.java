// Stand-in for the Kingdee platform type kd.bos.servicehelper.DispatchServiceHelper: calls a microservice of an app.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.standin.Meta;

/**
 * Resolves {@code cloud.app.service} through the maps {"cloud.app.service": "implementing class"} of every
 * services/*.json on the classpath, and calls the public method of that name whose parameters take the arguments.
 */
public class DispatchServiceHelper {
    private static Map<String, String> services;

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        String key = (cloudId + "." + appId + "." + serviceName).toLowerCase();
        String className = services().get(key);
        if (className == null) {
            throw new KDException(new ErrorCode("dispatch.noService", "No service " + key));
        }
        Object[] args = params == null ? new Object[0] : params;
        try {
            Class<?> type = Class.forName(className);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    return method.invoke(type.newInstance(), args);
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause
                : new KDException(cause, new ErrorCode("dispatch.failed", String.valueOf(cause)));
        } catch (ReflectiveOperationException e) {
            throw new KDException(e, new ErrorCode("dispatch.failed", e.toString()));
        }
        throw new KDException(new ErrorCode("dispatch.noMethod", "No method " + methodName + " of " + key));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !(types[i].isPrimitive() || types[i].isInstance(args[i]))) {
                return false;
            }
        }
        return true;
    }

    private static synchronized Map<String, String> services() {
        if (services == null) {
            services = new HashMap<>();
            for (String text : Meta.files("services").values()) {
                JSON.parseObject(text).forEach((key, value) -> services.put(key.toLowerCase(), (String) value));
            }
        }
        return services;
    }
}
