// Stand-in for the Kingdee platform type kd.bos.dataentity.OperateOption: options of an operation (none are used).
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
