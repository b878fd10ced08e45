/*
 * Checks that TaskFormulaEngine.fastMatchByEngine decides whether a saved bill meets a filter rule
 * written as JSON. seedBills runs once for the class and saves two orgs and three bills: big
 * (amount 200) and small (amount 50) in org1 through saveBill, and noRows in org2 with amount 300,
 * saved with header fields only. rule builds the rule JSON from string rows, and match passes it
 * with BILL_ENTITY to the engine. The tests cover header fields, entry fields, a mix of both,
 * queried compare types and base data compared by id.
 */
package kd.ssc.formula;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.SscTestBase;

public class TaskFormulaEngineTest extends SscTestBase {
    private static DynamicObject org1;
    private static DynamicObject org2;
    private static String big;
    private static String small;
    private static String noRows;

    @BeforeClass
    public static void seedBills() {
        org1 = save("bos_org", "number", "ORG01", "name", "Sales company");
        org2 = save("bos_org", "number", "ORG02", "name", "Service company");
        big = saveBill("B1", org1, "200").getPkValue().toString();
        small = saveBill("B2", org1, "50").getPkValue().toString();
        noRows = save(BILL_ENTITY, "billno", "X3", "billstatus", "B", "org", org2.getPkValue(),
            "amount", new BigDecimal("300")).getPkValue().toString();
    }

    /** A rule: each row is field, compare type id, values. */
    private static String rule(String[]... rows) {
        // Each row becomes {"fieldName":f,"compareType":t,"value":[...]}, and every element from
        // index 2 on becomes one {"value":v} object. For example, {"org","9","999","42"} gives two
        // value objects. A comma is written only before an item that is not the first, which is
        // found by the index being 2 or the builder being empty.
        StringBuilder json = new StringBuilder();
        for (String[] row : rows) {
            StringBuilder values = new StringBuilder();
            for (int i = 2; i < row.length; i++) {
                values.append(i == 2 ? "" : ",").append("{\"value\":\"").append(row[i]).append("\"}");
            }
            json.append(json.length() == 0 ? "" : ",").append("{\"fieldName\":\"").append(row[0])
                .append("\",\"compareType\":\"").append(row[1]).append("\",\"value\":[").append(values).append("]}");
        }
        return "{\"filterRow\":[" + json + "]}";
    }

    private static boolean match(String billId, String rule) {
        return TaskFormulaEngine.fastMatchByEngine(billId, rule, BILL_ENTITY);
    }

    @Test
    public void headerRuleIsEvaluatedOnTheBillValues() {
        // All rows must hold: big (200, status B) matches, small (50) fails on amount, and asking
        // for status C makes even big fail.
        String rule = rule(new String[] {"amount", "10", "100"}, new String[] {"billstatus", "67", "B"});
        assertEquals(true, match(big, rule));
        assertEquals(false, match(small, rule));
        assertEquals(false, match(big, rule(new String[] {"amount", "10", "100"}, new String[] {"billstatus", "67", "C"})));
    }

    @Test
    public void entryRowsAreCheckedByQuery() {
        // The entry field is named with its entry entity prefix; noRows has no entry rows and is
        // expected not to match.
        String entryOnly = rule(new String[] {"expenseentryentity.expenseitem", "67", "travel"});
        assertEquals(true, match(big, entryOnly));
        assertEquals(false, match(noRows, entryOnly));
        // header and entry: the engine answers for the header, the query for the entry rows
        String mixed = rule(new String[] {"amount", "10", "100"}, new String[] {"expenseitem", "67", "travel"});
        assertEquals(true, match(big, mixed));
        assertEquals(false, match(small, mixed));
        // noRows has amount 300, so it fails here on the entry rows and not on the header.
        assertEquals(false, match(noRows, mixed));
    }

    @Test
    public void queriedCompareTypesAndBaseDataById() {
        // Compare type 59 on billno with "1" plus amount against 10: big (B1) is expected to match
        // and small (B2) is not.
        String contains = rule(new String[] {"billno", "59", "1"}, new String[] {"amount", "10", "10"});
        assertEquals(true, match(big, contains));
        assertEquals(false, match(small, contains));
        // A rule row may carry several values; big is in org1 and matches, while noRows is in org2
        // and does not.
        String inOrg = rule(new String[] {"org", "9", "999", org1.getPkValue().toString()});
        assertEquals(true, match(big, inOrg));
        assertEquals(false, match(noRows, inOrg));
        // The id path "org.id" can also be compared directly, here against org2's id.
        assertEquals(true, match(noRows, rule(new String[] {"org.id", "67", org2.getPkValue().toString()})));
    }
}
