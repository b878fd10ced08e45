package kd.ssc.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;
import kd.ssc.task.create.CreateTaskByWorkflow;
import kd.ssc.task.ierp.TaskFacadeImpl;

/**
 * The host's part, as the platform plays it: boots the stand-in store, logs user 100 in, seeds one SSC, bill type,
 * task type, business system "KDCC" and reimbursement bill (example/seed.json), then lets the workflow's SSC node
 * create the task and the SSC approve it, printing the task and the workflow's records after each step.
 */
public class TaskExample {

    public static void main(String[] args) throws Exception {
        Store.boot();
        Store.login(100L, "tenant", "account");
        seed(JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/seed.json")), StandardCharsets.UTF_8)));

        System.out.println("1. Bill BX-0001 reaches the SSC node of its workflow (workflow task 9001): the workflow creates the task");
        long taskId = new CreateTaskByWorkflow().createTask(4L, 6L, "7", 1L, "audit", "unaudit", 0L, "9001");
        print(taskId);

        System.out.println("2. The SSC approves the task");
        new TaskFacadeImpl().approve(taskId, "100", true, "Approved", null, 1, "", false, null);
        print(taskId);
    }

    /** Saves each entity's records; a list in a record is the rows of that entry or multi-reference. */
    private static void seed(JSONObject data) {
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            for (Object record : (JSONArray) entity.getValue()) {
                DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity.getKey());
                fill(object, (JSONObject) record);
                SaveServiceHelper.save(new DynamicObject[] {object});
            }
        }
    }

    private static void fill(DynamicObject object, JSONObject record) {
        for (Map.Entry<String, Object> field : record.entrySet()) {
            if (field.getValue() instanceof List) {
                for (Object row : (JSONArray) field.getValue()) {
                    fill(object.getDynamicObjectCollection(field.getKey()).addNew(), (JSONObject) row);
                }
            } else {
                object.set(field.getKey(), field.getValue());
            }
        }
    }

    private static void print(long taskId) {
        System.out.println("   task        " + row("task_task", "id,billnumber,tasktypeid.name,source,state,pooltype,assignid", taskId));
        System.out.println("   wf task     " + row("wf_task", "id,handlestate,completed,decision,message", 9001L));
        System.out.println("   approval    " + row("wf_trdhicomment", "id,taskid,resultname,auditmessage,subactivityname", taskId));
        for (DynamicObject comment : QueryServiceHelper.query("wf_comment", "taskid,message,resultname",
                new QFilter("taskid", "=", 9001L).toArray())) {
            System.out.println("   wf comment  " + comment);
        }
    }

    private static String row(String entity, String fields, long id) {
        DynamicObject row = QueryServiceHelper.queryOne(entity, fields, new QFilter("id", "=", id).toArray());
        return row == null ? "(none)" : row.toString();
    }
}
