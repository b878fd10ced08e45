/*
 * Handles the property of an amount field by letting the user choose a currency field and saving
 * the choice as JSON. showFieldPropChooseView collects Currency-typed fields from the model's
 * panel entries. It passes them as the "fieldValue" custom parameter to the form built by
 * createFormShowParameter and shows that form. getFieldPropertyJSON and getFieldProperty read a
 * map with number and name keys and turn it into stored JSON and display text.
 */
package kd.ssc.workbill.field;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class AmountPropService extends AbstractFieldPropService {

	public AmountPropService() {
	}
	
	public AmountPropService(String formId, String closeCallBackKey) {
		super(formId, closeCallBackKey);
	}
	
	@Override
	public String getFieldPropertyJSON(Object returnData) {
		if (null == returnData) return null;
		
		// returnData must be a Map. For example, number "curr_a" yields
		// {"currencyFieldId":"curr_a"}, while a missing or empty number yields null.
		Map<String, Object> map = (Map<String, Object>)returnData;
		Object number = map.get("number");
		if (null == number || number.toString().isEmpty()) return null;
		Map<String, String> baseMap = new HashMap<String, String>(1);
		baseMap.put("currencyFieldId", number.toString());
		return JSONObject.toJSONString(baseMap);
	}
	
	@Override
	public String getFieldProperty(Object returnData) {
		if (null == returnData) return null;
		Map<String, Object> map = (Map<String, Object>)returnData;
		Object name = map.get("name");
		// A missing or empty name yields null rather than blank text.
		if (null == name || name.toString().isEmpty()) return null;
		return name.toString();
	}

	@Override
	public String convertJSONToFieldProperty(String fieldPropJSON) {
		// Returns null for every input, so no property is rebuilt from JSON.
		return null;
	}

	@Override
	public void showFieldPropChooseView(IFormView billView, IDataModel dataModel, String pluginName) {
		List<DynamicObject> items = getCurrencyField(dataModel);
		// No currency field exists in any public panel or in the current custom panel, so only a
		// tip is shown.
		if (items.size() < 1) {
			billView.showTipNotification(ResManager.loadKDString("未定义币种字段。", "AmountPropService_0", "ssc-task-common"));
			return;
		}
		
		FormShowParameter showParameter = createFormShowParameter(pluginName);
		List<Map<String, String>> fieldValue = new ArrayList<>();
		for (DynamicObject item : items) {
			String fieldnumber = item.getString("fieldnumber");
			// Rows with an empty field number are skipped, so the list can end empty even when
			// items was not, which is why its size is checked again before showing.
			if (fieldnumber.isEmpty()) continue;
			Map<String, String> fieldInfo = new HashMap<>(3);
			fieldInfo.put("fieldnumber", item.getString("fieldnumber"));
			fieldInfo.put("fieldname", item.getString("fieldname"));
			fieldInfo.put("ispreset", item.getString("ispreset"));
			fieldValue.add(fieldInfo);
		}
		if (fieldValue.size() > 0) {
			showParameter.setCustomParam("fieldValue", fieldValue);
			billView.showForm(showParameter);
		} else {
			billView.showTipNotification(ResManager.loadKDString("未定义币种字段。", "AmountPropService_0", "ssc-task-common"));
		}
	}
	
	/**
	 * 获取分录实体针对公共字段集下面币种字段
	 * @param model
	 * @return
	 */
	private List<DynamicObject> getCurrencyField(IDataModel model) {
		// Every row whose ptype is "0" contributes its Currency subentries, whichever row is
		// currently selected.
		DynamicObjectCollection entry = model.getEntryEntity("entryentity");
		List<DynamicObject> basePanels = entry.stream()
				.filter(e -> "0".equals(e.getString("ptype")))
				.collect(Collectors.toList()); // 获取公共字段集
		List<DynamicObject> items = new ArrayList<>();
    	for (DynamicObject bp : basePanels) {
    		DynamicObjectCollection fieldEntry = bp.getDynamicObjectCollection("subentryentity");
    		List<DynamicObject> currencyF = fieldEntry.stream().filter(item -> "Currency".equals(item.getString("fieldtype"))).collect(Collectors.toList());
    		items.addAll(currencyF);
    	}
    	
    	int panelIndex = model.getEntryCurrentRowIndex("entryentity"); // 分录行号
    	String panelType = (String)model.getValue("ptype", panelIndex); // 面板类型
    	// Custom fields come only from the selected row and only when its ptype is "1"; a selected
    	// public row adds nothing here, so its fields are not listed twice.
    	if ("1".equals(panelType)) {
    		DynamicObjectCollection cPanel = (DynamicObjectCollection)model.getValue("subentryentity", panelIndex); // 自定义字段集
    		if (null != cPanel) {
    			List<DynamicObject> currencyF = cPanel.stream().filter(item -> "Currency".equals(item.getString("fieldtype"))).collect(Collectors.toList());
        		items.addAll(currencyF);
    		}
    	}
		return items;
	}

}
