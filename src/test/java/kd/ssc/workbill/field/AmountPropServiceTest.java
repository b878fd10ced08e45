/*
 * Tests AmountPropService in two roles: turning a chosen field map into a property value and JSON,
 * and opening a field chooser that lists the currency fields a designer can pick. The first test
 * feeds maps straight into the conversion methods. The other two build panel rows in a DataModel,
 * where ptype "0" marks a common panel and "1" a custom one. They then read back the tips and
 * forms that the FormView recorded.
 */
package kd.ssc.workbill.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;
import kd.ssc.SscTestBase;

/** The designer picks the currency field of an amount field. */
public class AmountPropServiceTest extends SscTestBase {
    /**
     * The exact tip the service is expected to give when no currency field can be offered; it is
     * compared against the whole tips list.
     */
    private static final String NONE = "未定义币种字段。";

    @Test
    public void chosenFieldGivesItsPropertyAndJson() {
        AmountPropService service = new AmountPropService();
        Map<String, Object> chosen = new HashMap<>();
        chosen.put("number", "currency");
        chosen.put("name", "Currency");
        // The JSON carries the chosen map's "number" under currencyFieldId, while getFieldProperty
        // returns its "name".
        assertEquals("{\"currencyFieldId\":\"currency\"}", service.getFieldPropertyJSON(chosen));
        assertEquals("Currency", service.getFieldProperty(chosen));
        // An empty map yields null from both methods, so nothing is stored for a choice that
        // carries no field.
        assertNull(service.getFieldPropertyJSON(Collections.emptyMap()));
        assertNull(service.getFieldProperty(Collections.emptyMap()));
        assertNull(service.getFieldPropertyJSON(null));
    }

    @Test
    public void chooserOffersCurrencyFieldsOfCommonPanelsAndTheCurrentCustomPanel() {
        DataModel model = new DataModel();
        // Row 0 is a common panel; its currency field is expected to be offered.
        DynamicObject common = model.addRow("entryentity", "ptype", "0");
        DataModel.addSubRow(common, "subentryentity", "fieldnumber", "currency", "fieldname", "Currency",
            "ispreset", "1", "fieldtype", "Currency");
        // A Text field is not a currency field, so the chooser is expected to leave it out.
        DataModel.addSubRow(common, "subentryentity", "fieldnumber", "remark", "fieldtype", "Text");
        DynamicObject custom = model.addRow("entryentity", "ptype", "1");
        DataModel.addSubRow(custom, "subentryentity", "fieldnumber", "paycurrency", "fieldname", "Pay currency",
            "ispreset", "0", "fieldtype", "Currency");
        // A second custom panel that is not the current row; its currency field is expected to be
        // excluded.
        DynamicObject otherCustom = model.addRow("entryentity", "ptype", "1");
        DataModel.addSubRow(otherCustom, "subentryentity", "fieldnumber", "othercurrency", "fieldtype", "Currency");
        // Index 1 selects the custom panel added second, not otherCustom at index 2.
        model.setEntryCurrentRowIndex("entryentity", 1);
        FormView view = new FormView(null, null);

        // The constructor takes the chooser form id and the action id; the plugin name is passed
        // per call.
        new AmountPropService("ssc_fieldchooser", "currencyfield").showFieldPropChooseView(view, model, "AmountPlugin");

        // No tip is expected when at least one field can be offered.
        assertTrue(view.getTips().isEmpty());
        FormShowParameter chooser = view.getForms().get(0);
        assertEquals("ssc_fieldchooser", chooser.getFormId());
        // The close callback routes the picked field back to the calling plugin under the action
        // id given to the constructor.
        assertEquals("AmountPlugin", chooser.getCloseCallBack().getPluginName());
        assertEquals("currencyfield", chooser.getCloseCallBack().getActionId());
        // The candidate fields travel to the chooser in the "fieldValue" custom parameter, one
        // string map per field.
        List<Map<String, String>> fields = (List<Map<String, String>>) chooser.getCustomParams().get("fieldValue");
        // Two fields are expected: "currency" from the common panel and "paycurrency" from the
        // current custom panel; "remark" (Text) and "othercurrency" (another custom panel) are
        // excluded.
        assertEquals(2, fields.size());
        assertEquals("currency", fields.get(0).get("fieldnumber"));
        assertEquals("Currency", fields.get(0).get("fieldname"));
        // ispreset is passed through as the string from the sub-row.
        assertEquals("1", fields.get(0).get("ispreset"));
        assertEquals("paycurrency", fields.get(1).get("fieldnumber"));
    }

    @Test
    public void withoutUsableCurrencyFieldsTheDesignerIsTold() {
        DataModel noCurrency = new DataModel();
        DataModel.addSubRow(noCurrency.addRow("entryentity", "ptype", "0"), "subentryentity",
            "fieldnumber", "remark", "fieldtype", "Text");
        DataModel unnamed = new DataModel();
        // A currency field without a field number is expected to count as unusable.
        DataModel.addSubRow(unnamed.addRow("entryentity", "ptype", "1"), "subentryentity",
            "fieldnumber", "", "fieldtype", "Currency");
        // Each model gets a fresh view so that tips and forms from one case do not leak into the
        // other.
        for (DataModel model : new DataModel[] {noCurrency, unnamed}) {
            FormView view = new FormView(null, null);
            new AmountPropService("ssc_fieldchooser", "currencyfield").showFieldPropChooseView(view, model, "AmountPlugin");
            // Exactly one tip is expected, and no chooser form is opened.
            assertEquals(Collections.singletonList(NONE), view.getTips());
            assertTrue(view.getForms().isEmpty());
        }
    }
}
