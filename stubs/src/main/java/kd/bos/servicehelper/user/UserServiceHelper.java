// Stand-in for the Kingdee platform type kd.bos.servicehelper.user.UserServiceHelper: users' avatars and positions.
package kd.bos.servicehelper.user;

import java.util.List;
import java.util.Map;

public class UserServiceHelper {

    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isDefault) {
        throw new UnsupportedOperationException("stand-in pending");
    }

    public static List<Map<String, Object>> getPosition(List<Long> userIds) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
