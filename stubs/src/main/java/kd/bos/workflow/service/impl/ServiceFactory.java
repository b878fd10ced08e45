// Stand-in for the Kingdee platform type kd.bos.workflow.service.impl.ServiceFactory: gives the workflow engine's services.
package kd.bos.workflow.service.impl;

public class ServiceFactory {

    public static Object getService(Class<?> serviceType) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
