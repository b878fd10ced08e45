// Stand-in machinery for the platform's open form (kd.bos.form.IFormView): the view the host hands to the module.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** A form showing one object of an entity; it keeps the tips and forms it was asked to show, for the host to read. */
public class FormView implements IFormView {
    private final String entityNumber;
    private final DynamicObject data;
    private final List<String> tips = new ArrayList<>();
    private final List<FormShowParameter> forms = new ArrayList<>();

    public FormView(String entityNumber, DynamicObject data) {
        this.entityNumber = entityNumber;
        this.data = data;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        forms.add(parameter);
    }

    /** Runs the operation of the form's entity on the object it shows. */
    @Override
    public OperationResult invokeOperation(String operationKey) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, new DynamicObject[] {data});
    }

    public List<String> getTips() {
        return tips;
    }

    public List<FormShowParameter> getForms() {
        return forms;
    }
}
