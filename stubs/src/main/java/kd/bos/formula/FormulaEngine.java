// Stand-in for the Kingdee platform type kd.bos.formula.FormulaEngine: evaluates formula scripts.
package kd.bos.formula;

import java.util.Map;

public class FormulaEngine {

    public static Object execExcelFormula(String script, Map<String, Object> values) {
        throw new UnsupportedOperationException("stand-in pending");
    }
}
