/*
 * Base for services that let the user pick a field property in a separate form and then turn the
 * form's returned data into property text or JSON. Subclasses supply the display and the
 * conversions. createFormShowParameter gives them a show parameter wired to the stored form ID and
 * callback key.
 */
package kd.ssc.workbill.field;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * 字段属性服务：选择字段属性的界面及其返回值
 */
public abstract class AbstractFieldPropService {

    /** 选择界面的表单ID */
    private String formId;

    /** 关闭回调标识 */
    private String closeCallBackKey;

    /**
     * With this constructor formId and closeCallBackKey stay null, and so do the show parameter's
     * form ID and key.
     */
    public AbstractFieldPropService() {
    }

    public AbstractFieldPropService(String formId, String closeCallBackKey) {
        this.formId = formId;
        this.closeCallBackKey = closeCallBackKey;
    }

    public abstract String getFieldPropertyJSON(Object returnData);

    public abstract String getFieldProperty(Object returnData);

    public abstract String convertJSONToFieldProperty(String fieldPropJSON);

    public abstract void showFieldPropChooseView(IFormView billView, IDataModel dataModel, String pluginName);

    /**
     * 选择界面的显示参数，关闭时回调pluginName
     */
    protected FormShowParameter createFormShowParameter(String pluginName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCloseCallBack(new CloseCallBack(pluginName, closeCallBackKey));
        return parameter;
    }
}
