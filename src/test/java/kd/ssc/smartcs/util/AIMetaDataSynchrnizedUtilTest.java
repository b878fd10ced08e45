/*
 * Tests AIMetaDataSynchrnizedUtil against a CsGateway that is started once per class, with its url
 * stored as the smartcsurl parameter. The gateway keeps the items it receives by kind (robot,
 * skill, domain, category, keyword, question, leadingword). Each call is logged in
 * som_smartcs_api_call, and calls() counts those rows, so differences give the calls an operation
 * made. The first area of an account creates its robot and skill and records them in
 * som_knowledge_global. Subjects, questions and keywords hang off the ids the util returns, and
 * gateway refusals come back as KDExceptions.
 */
package kd.ssc.smartcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.CsGateway;
import kd.ssc.SscTestBase;
import kd.ssc.smartcs.result.QuestionResult;

/** Keep the customer-service robot's knowledge in step with the AI gateway. */
public class AIMetaDataSynchrnizedUtilTest extends SscTestBase {
    /**
     * An empty file map, passed where a question has no attachments.
     */
    private static final Map<Long, List<String>> NO_FILES = Collections.emptyMap();
    private static CsGateway gateway;

    @BeforeClass
    public static void startGateway() {
        gateway = new CsGateway();
        save("task_paramcontrol", "paramname", "smartcsurl", "paramvalue", gateway.url);
    }

    @Test
    public void knowledgeSyncCreatesRobotAndSkillOnceThenAreasSubjectsAndQuestions() {
        // The first addArea creates the robot and the skill; the second addArea reuses them, so
        // exactly one of each is expected.
        Long areaId = AIMetaDataSynchrnizedUtil.addArea("Expense", "A01", "Expense questions",
            Collections.singletonMap(1L, "SSC01"), Collections.singletonMap("r1", "Reviewer")).getId();
        AIMetaDataSynchrnizedUtil.addArea("Travel", "A02", null, null, null);
        assertEquals(1, gateway.items("robot").size());
        assertEquals(1, gateway.items("skill").size());
        JSONObject robot = gateway.items("robot").iterator().next();
        Long skillId = gateway.items("skill").iterator().next().getLong("id");
        // The robot lists its skill ids as a JSON array holding the one skill.
        assertEquals("[" + skillId + "]", robot.getString("skillIds"));
        // One global row per account ties the robot, its gateway tenant id and the skill to the
        // platform tenant.
        DynamicObjectCollection global = QueryServiceHelper.query("som_knowledge_global",
            "qxtenantid, robotid, tenantid, skillid", null);
        assertEquals(1, global.size());
        assertEquals("tenant", global.get(0).getString("qxtenantid"));
        assertEquals(robot.getLongValue("id"), global.get(0).getLong("robotid"));
        assertEquals(robot.getLongValue("tenantId"), global.get(0).getLong("tenantid"));
        assertEquals(skillId.longValue(), global.get(0).getLong("skillid"));
        RequestContext first = RequestContext.get();
        // Same user and tenant, but a different account; the finally block restores the first
        // context so the later steps run as the original account.
        RequestContext.set(new RequestContext(first.getCurrUserId(), first.getTenantId(), "account2"));
        try {
            AIMetaDataSynchrnizedUtil.addArea("Other account", "B01", null, null, null);
        } finally {
            RequestContext.set(first);
        }
        assertEquals("a second account of the tenant gets its own robot", 2, gateway.items("robot").size());
        // Areas are sent to the gateway as "domain" items under the same id that addArea returns,
        // linked to the skill.
        JSONObject area = item("domain", areaId);
        assertEquals(skillId, area.getLong("skillId"));
        assertEquals("Expense", area.getString("name"));

        Long subjectId = AIMetaDataSynchrnizedUtil.addSubject(areaId, "Hotel", "S01").getId();
        assertEquals(areaId, item("category", subjectId).getLong("domainId"));

        // The count is taken as a baseline, because the log also holds the calls made for the
        // areas and subjects above.
        int calls = calls();
        Long q1 = AIMetaDataSynchrnizedUtil.addQuestion(areaId, subjectId, 7L, "hotel", "Up to 500 a night",
            Arrays.asList("Hotel limit?"), false, null, null, NO_FILES).getId();
        assertEquals("query keyword, add keyword, add question", calls + 3, calls());
        assertEquals(1, gateway.items("keyword").size());
        Long keywordId = gateway.items("keyword").iterator().next().getLong("id");
        assertEquals(keywordId, item("question", q1).getLong("keywordId"));

        // The keyword "hotel" already exists, so this question costs two calls (query and add),
        // for a total of 5. In the file map, the second list element becomes the attachment's
        // fileId.
        Long q2 = AIMetaDataSynchrnizedUtil.addQuestion(areaId, subjectId, 7L, "hotel", "See the policy",
            Arrays.asList("Hotel in Beijing?"), true, "Policy", "http://policy",
            Collections.singletonMap(5L, Arrays.asList("Policy.pdf", "f1", "f1m"))).getId();
        assertEquals("keyword found, not added again", calls + 5, calls());
        assertEquals(1, gateway.items("keyword").size());
        JSONObject second = item("question", q2);
        assertEquals(keywordId, second.getLong("keywordId"));
        assertEquals("http://policy", second.getString("linkCardLink"));
        assertEquals("f1", second.getJSONArray("attachments").getJSONObject(0).getString("fileId"));

        // updateQuestion removes q1 and adds a new question with a new id, so only q2 and q3
        // remain, in that order. The three calls (delete, keyword query, add) bring the total to
        // 8.
        QuestionResult q3 = AIMetaDataSynchrnizedUtil.updateQuestion(q1, areaId, subjectId, 7L, "hotel",
            "Up to 600 a night", Arrays.asList("Hotel limit?"), false, null, null, NO_FILES);
        List<Long> questions = new ArrayList<>();
        for (JSONObject question : gateway.items("question")) {
            questions.add(question.getLong("id"));
        }
        assertEquals(Arrays.asList(q2, q3.getId()), questions);
        assertEquals("Up to 600 a night", item("question", q3.getId()).getJSONObject("answer").getString("content"));
        assertEquals("delete, query keyword, add", calls + 8, calls());
        // The delete is logged under its gateway path with success, a trace id and an operation
        // label.
        DynamicObject log = QueryServiceHelper.queryOne("som_smartcs_api_call", "success, traceid, operate, result",
            new QFilter("method", "=", "/question/batchdelete").toArray());
        assertTrue(log.getBoolean("success"));
        assertNotNull(log.getString("traceid"));
        assertEquals("删除问题组", log.getString("operate"));
    }

    @Test
    public void gatewayRefusalIsThrownAndLeadingWordsAreReplaced() {
        try {
            // An area id the gateway does not know makes it refuse; the util throws code
            // CallTPAPIErr with the gateway's message and logs the call as failed.
            AIMetaDataSynchrnizedUtil.deleteAreaForBatching(Collections.singletonList(999999L));
            fail();
        } catch (KDException e) {
            assertEquals("CallTPAPIErr", e.getErrorCode().getCode());
            assertEquals("unknown domain id 999999", e.getMessage());
        }
        DynamicObjectCollection failed = rows("som_smartcs_api_call", "success, result", "method", "/domain/batchdelete");
        assertEquals(1, failed.size());
        assertFalse(failed.get(0).getBoolean("success"));

        AIMetaDataSynchrnizedUtil.saveAllLeadingWords(Arrays.asList("Hello", "Ask me about expenses"));
        // Each save replaces the whole set of leading words, so only "Welcome" is left.
        AIMetaDataSynchrnizedUtil.saveAllLeadingWords(Arrays.asList("Welcome"));
        assertEquals(1, gateway.items("leadingword").size());
        assertEquals("Welcome", gateway.items("leadingword").iterator().next().getString("name"));
        try {
            // A list that holds a blank entry is rejected with a KDException carrying this
            // message.
            AIMetaDataSynchrnizedUtil.saveAllLeadingWords(Arrays.asList("Hi", " "));
            fail();
        } catch (KDException e) {
            assertEquals("leadingword name is required", e.getMessage());
        }
    }

    /**
     * Finds a gateway item by kind and id, and throws AssertionError so that a missing item fails
     * with its kind and id.
     */
    private static JSONObject item(String kind, Long id) {
        for (JSONObject item : gateway.items(kind)) {
            if (id.equals(item.getLong("id"))) {
                return item;
            }
        }
        throw new AssertionError(kind + " " + id + " not on the gateway");
    }

    /**
     * Counts every logged call, including those of other tests in the class, so it is only
     * compared as a difference.
     */
    private static int calls() {
        return QueryServiceHelper.query("som_smartcs_api_call", "id", null).size();
    }
}
