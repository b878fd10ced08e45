// Stand-in for the Kingdee platform type kd.bos.form.IFormView: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operationKey);
}
