// Stand-in for a business-extension microservice of the expense app, fi.er.SscTaskEventService (reached through DispatchServiceHelper).
package kd.bos.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Receives the SSC's task events: records each call as an er_ssceventcall row and answers success with what it got. */
public class SscTaskEventService {

    /** Task data sync and person-change notices: one map of parameters. */
    public Map<String, Object> receive(Map<String, Object> param) {
        return record("receive", param);
    }

    /** Cancels the pending verification of the tasks' bills; fails when a task's bill is not in its entity. */
    public Map<String, Object> cancelPendVerify(List<Long> taskIds, Map<String, Object> paramMap) {
        Map<String, Object> received = new HashMap<>();
        received.put("taskIds", taskIds);
        received.put("paramMap", paramMap);
        Map<String, Object> answer = record("cancelPendVerify", received);
        for (Long taskId : taskIds) {
            DynamicObject task = QueryServiceHelper.queryOne("task_task", "billlongid, billtype.bindbill.number",
                new QFilter("id", "=", taskId).toArray());
            String entity = task == null ? null : task.getString("billtype.bindbill.number");
            if (entity == null || !QueryServiceHelper.exists(entity, task.getLong("billlongid"))) {
                throw new KDException(new ErrorCode("er.billNotFound", "No bill of task " + taskId));
            }
        }
        return answer;
    }

    private static Map<String, Object> record(String method, Map<String, Object> received) {
        DynamicObject call = BusinessDataServiceHelper.newDynamicObject("er_ssceventcall");
        call.set("method", method);
        call.set("params", JSON.toJSONString(received));
        SaveServiceHelper.save(new DynamicObject[] {call});
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", "true");
        answer.put("data", received);
        return answer;
    }
}
