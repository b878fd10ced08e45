/*
 * Carries the recipients, title and body of an exception notice and renders them as JSON. Title
 * and content get their text when an instance is built. inialData fills userList with two fixed
 * entries, and toJsonString or toString then serialize the whole object.
 */
package kd.ssc.exception.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 共享异常数据通知人员状态实体类
 *
 */
public class ExcRecordNotifyArgs {
    private List<Map<String, String>> userList = new ArrayList<>(2);
    private String title = ResManager.loadKDString("【共享中心异常通知】", "ExcRecordNotifyArgs_0", "ssc-task-common");
    /**
     * Holds one %s slot for the number of exception records; nothing in this class fills it.
     */
    private String content = ResManager.loadKDString("共享中心目前已有[%s]个异常数据，请尽快处理！", "ExcRecordNotifyArgs_1", "ssc-task-common");


    /**
     * 自定义数据
     */
    private void packageData() {
        // Each entry uses the keys name and id, and calling inialData again appends both entries a
        // second time.
        Map<String, String> userInfo1 = new HashMap<>(2);
        userInfo1.put("name", "demo_user_a");
        userInfo1.put("id", "849773451052109824");
        userList.add(userInfo1);

        Map<String, String> userInfo2 = new HashMap<>(2);
        userInfo2.put("name", "demo_user_b");
        userInfo2.put("id", "170134");
        userList.add(userInfo2);
    }

    /**
     * 初始化部分数据
     */
    public void inialData() {
        this.packageData();
    }

    public String toJsonString() {
        return SerializationUtils.toJsonString(this);
    }


    /**
     * Returns a shallow copy, so changing the list leaves this object alone, but the maps inside
     * are shared.
     */
    public List<Map<String, String>> getUserList() {
        return new ArrayList<>(this.userList);
    }

    public void setUserList(List<Map<String, String>> userList) {
        // Copies the given list, so a null argument throws NullPointerException from the ArrayList
        // constructor.
        this.userList = new ArrayList<>(userList);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ExcRecordNotifyArgs{" + this.toJsonString() + '}';
    }


}
