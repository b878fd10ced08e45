// Stand-in for the Kingdee platform type kd.bos.workflow.service.WorkflowService: the workflow engine's service, as looked up by ServiceFactory.
package kd.bos.workflow.service;

public interface WorkflowService {
}
