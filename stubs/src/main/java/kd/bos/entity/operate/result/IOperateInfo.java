// Stand-in for the Kingdee platform type kd.bos.entity.operate.result.IOperateInfo: a message of an operation's result.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
