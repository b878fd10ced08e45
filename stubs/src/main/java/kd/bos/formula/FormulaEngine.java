// Stand-in for the Kingdee platform type kd.bos.formula.FormulaEngine: evaluates formula scripts with commons-jexl3.
package kd.bos.formula;

import java.util.Map;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

public class FormulaEngine {
    /** Undefined variables are errors; null values compare as in non-strict arithmetic. */
    private static final JexlEngine JEXL = new JexlBuilder().arithmetic(new JexlArithmetic(false)).create();

    /** The value of the script with its variables (names may be dotted) taken from {@code values}. */
    public static Object execExcelFormula(String script, Map<String, Object> values) {
        return JEXL.createExpression(script).evaluate(new MapContext(values));
    }
}
