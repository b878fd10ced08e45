// Stand-in for the Kingdee platform type kd.bos.workflow.service.impl.ServiceFactory: gives the workflow engine's services.
package kd.bos.workflow.service.impl;

import kd.bos.standin.Workflow;

public class ServiceFactory {

    /** The workflow engine's service (the only service the module asks for, WorkflowService). */
    public static Object getService(Class<?> serviceType) {
        // This stub ignores the type asked for and always gives a new Workflow, while the
        // platform's factory answers with the service of the requested type.
        return new Workflow();
    }
}
