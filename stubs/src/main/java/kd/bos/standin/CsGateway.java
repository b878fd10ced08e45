// Stand-in for the customer-service AI gateway (an outside HTTP server, no platform counterpart): keeps robots, skills,
// knowledge areas (domain), subjects (category), questions, keywords and leading words; replies {code, message, traceId, data}.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Paths are /kind/action with action add, update, batchdelete, query (or /robot/associate). */
public final class CsGateway {
    /** Input fields that name an object of the gateway, and the kind they name ("" = the path's own kind). */
    private static final Map<String, String> REFS = new HashMap<>();
    private static final List<String> NAMED = Arrays.asList("domain", "category", "keyword", "leadingword");

    static {
        REFS.put("id", "");
        REFS.put("ids", "");
        REFS.put("tenantId", "tenant");
        REFS.put("robotId", "robot");
        REFS.put("skillId", "skill");
        REFS.put("skillIds", "skill");
        REFS.put("domainId", "domain");
        REFS.put("faqDomainId", "domain");
        REFS.put("cateId", "category");
        REFS.put("faqCategoryId", "category");
        REFS.put("keywordId", "keyword");
    }

    private final Map<String, Map<Long, JSONObject>> kinds = new HashMap<>();
    private long lastId = 100;
    /** The gateway's address, to be put in the smartcsurl setting. */
    public final String url;

    public CsGateway() {
        url = HttpStandIn.start(this::answer);
    }

    /** The objects the gateway keeps of a kind (robot, tenant, skill, domain, category, question, keyword, leadingword). */
    public synchronized Collection<JSONObject> items(String kind) {
        return new ArrayList<>(kind(kind).values());
    }

    private synchronized String answer(String path, String body) {
        String[] parts = path.split("/");
        String kind = parts[1];
        String action = parts[2];
        JSONObject in = JSON.parseObject(body);
        if (in.containsKey("obj")) {
            in = in.getJSONObject("obj");
        }
        String refusal = refusal(kind, action, in);
        JSONObject reply = new JSONObject();
        reply.put("code", refusal == null ? "0" : "1");
        reply.put("message", refusal == null ? "success" : refusal);
        reply.put("traceId", "trace-" + (++lastId));
        reply.put("data", refusal == null ? run(kind, action, in) : new JSONObject());
        return reply.toJSONString();
    }

    private String refusal(String kind, String action, JSONObject in) {
        for (Map.Entry<String, Object> field : in.entrySet()) {
            String refKind = REFS.get(field.getKey());
            if (refKind == null) {
                continue;
            }
            Object value = field.getValue();
            for (Object id : value instanceof JSONArray ? (JSONArray) value : Collections.singletonList(value)) {
                String named = refKind.isEmpty() ? kind : refKind;
                if (!kind(named).containsKey(id(id))) {
                    return "unknown " + named + " id " + id;
                }
            }
        }
        boolean saving = "add".equals(action) || "update".equals(action);
        if (saving && NAMED.contains(kind) && (in.getString("name") == null || in.getString("name").trim().isEmpty())) {
            return kind + " name is required";
        }
        return null;
    }

    private JSONObject run(String kind, String action, JSONObject in) {
        JSONObject data = new JSONObject();
        if ("add".equals(action)) {
            long id = ++lastId;
            in.put("id", id);
            if ("robot".equals(kind)) {
                long tenantId = ++lastId;
                kind("tenant").put(tenantId, new JSONObject(Collections.<String, Object>singletonMap("id", tenantId)));
                in.put("tenantId", tenantId);
                data.put("tenantId", tenantId);
            }
            kind(kind).put(id, in);
            data.put("id", id);
        } else if ("update".equals(action)) {
            kind(kind).put(id(in.get("id")), in);
        } else if ("batchdelete".equals(action)) {
            for (Object id : in.getJSONArray("ids")) {
                kind(kind).remove(id(id));
            }
        } else if ("associate".equals(action)) {
            kind(kind).get(id(in.get("robotId"))).put("skillIds", in.get("skillIds"));
        } else if ("query".equals(action)) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject item : kind(kind).values()) {
                boolean matches = true;
                for (Map.Entry<String, Object> field : in.entrySet()) {
                    matches &= String.valueOf(field.getValue()).equals(String.valueOf(item.get(field.getKey())));
                }
                if (matches) {
                    list.add(item);
                }
            }
            data.put("list", list);
        }
        return data;
    }

    private Map<Long, JSONObject> kind(String kind) {
        return kinds.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private static Long id(Object id) {
        return id == null ? null : Long.valueOf(String.valueOf(id));
    }
}
