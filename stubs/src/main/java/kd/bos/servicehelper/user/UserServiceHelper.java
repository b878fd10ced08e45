// Stand-in for the Kingdee platform type kd.bos.servicehelper.user.UserServiceHelper: users' avatars and positions.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Users are bos_user rows: the avatar's path in {@code avatar}, positions in the entry {@code entryentity}. */
public class UserServiceHelper {

    /** The avatar paths of the users that have one (no default path is made up for the others). */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isDefault) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject user : users(userIds, "avatar")) {
            String path = user.getString("avatar");
            if (path != null && !path.isEmpty()) {
                paths.put(user.getLong("id"), path);
            }
        }
        return paths;
    }

    /** One map per user: {@code id}, and {@code entryentity} with a map per position row ({@code position}). */
    public static List<Map<String, Object>> getPosition(List<Long> userIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject user : users(userIds, "entryentity.position")) {
            List<Map<String, Object>> entries = new ArrayList<>();
            for (DynamicObject row : user.getDynamicObjectCollection("entryentity")) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("position", new OrmLocaleValue(row.getString("position")));
                entries.add(entry);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("id", user.getLong("id"));
            map.put("entryentity", entries);
            result.add(map);
        }
        return result;
    }

    private static DynamicObject[] users(List<Long> userIds, String fields) {
        return BusinessDataServiceHelper.load("bos_user", fields, new QFilter("id", "in", userIds).toArray());
    }
}
