// Stand-in for the data app's intelligent-insight service data.idi.IDISchemaService (reached through DispatchServiceHelper).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/** Each schema item names a field path of the bill; the item is detected when the bill carries a value there. */
public class IDISchemaService {

    /** @return {"status": "success", "score": detected share in percent, "isPass", "notDetectedItem": [...]} */
    public String executeSchemaNativeByList(DynamicObject bill, List<String> schemaList) {
        List<String> notDetected = new ArrayList<>();
        for (String item : schemaList) {
            Object value = bill.get(item);
            if (value == null || value.toString().trim().isEmpty()) {
                notDetected.add(item);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("status", "success");
        result.put("score", schemaList.isEmpty() ? 100 : 100L * (schemaList.size() - notDetected.size()) / schemaList.size());
        result.put("isPass", notDetected.isEmpty());
        result.put("notDetectedItem", notDetected);
        return result.toJSONString();
    }
}
