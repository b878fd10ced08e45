// Stand-in for the Kingdee platform type kd.bos.entity.operate.result.OperationResult: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    /**
     * Derived from the error list alone; the platform's result keeps its own settable success
     * flag.
     */
    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public void addErrorInfo(OperateErrorInfo error) {
        errors.add(error);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<IOperateInfo>(errors);
    }
}
