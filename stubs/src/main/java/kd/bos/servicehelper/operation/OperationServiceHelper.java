// Stand-in for the Kingdee platform type kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation the entity's metadata declares.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Orm;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects) {
        Object[] pks = new Object[objects.length];
        for (int i = 0; i < pks.length; i++) {
            pks[i] = objects[i].getPkValue();
        }
        return Orm.operate(operationKey, entityNumber, pks, objects);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        // The option is ignored here, while the platform passes it on to the operation it runs.
        return Orm.operate(operationKey, entityNumber, pks, null);
    }
}
