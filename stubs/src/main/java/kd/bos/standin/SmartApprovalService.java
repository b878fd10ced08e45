// Stand-in for the smart-approval AI service (an outside HTTP server, /record_check/*): keeps the uploaded task records, trains on them, predicts.
package kd.bos.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Training: the threshold is the share of not-passed records (final state "4"); a factor's weight is how much
 * knowing its value makes a model's label more certain. A prediction looks at the (at most 5) trained records most
 * like the task, weighted by the factors: their not-passed share is the task's unpass rate.
 */
public final class SmartApprovalService {
    private static final String[] FACTORS = {"fbilltypeid", "forgid", "fsscid", "fimageok", "fcreatorid",
        "frecordtype", "ffeetype", "fisneedimage", "fcreditlevel", "fuser", "fyzjimported", "forgpatternid",
        "fispurchase", "fissale", "fisinventory", "fisaccounting", "fisbizorg", "fgender", "fusertype", "fruleresult"};
    private static final String[] MODELS = {"unpass", "withdrawal", "operation", "breakrule"};
    private static final String NOT_PASSED = "4";
    private static final int SIMILAR = 5;

    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private List<JSONObject> trained;
    private JSONObject model;
    private int trainings;

    /** Starts a service on 127.0.0.1 and returns its address (the value of the setting smartapprovalurl). */
    public static String start() {
        SmartApprovalService service = new SmartApprovalService();
        return HttpStandIn.start(service::answer);
    }

    private synchronized String answer(String path, String body) {
        JSONObject reply = new JSONObject();
        String error = null;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "upload":
                error = upload(JSON.parseObject(body).getJSONArray("data"));
                break;
            case "clear":
                records.clear();
                break;
            case "init":
                trained = null;
                model = null;
                trainings = 0;
                break;
            case "train":
                error = train();
                reply.put("result", error == null ? new JSONArray().fluentAdd(model) : null);
                break;
            case "display":
                error = model == null ? "model not trained" : null;
                reply.put("result", model == null ? null : new JSONArray().fluentAdd(model));
                break;
            case "predict":
                error = model == null ? "model not trained" : null;
                JSONArray result = new JSONArray();
                if (model != null) {
                    JSON.parseObject(body).getJSONArray("data").forEach(task -> result.add(predict((JSONObject) task)));
                }
                reply.put("result", result);
                break;
            default:
                error = "no such interface: " + path;
        }
        reply.put("code", error == null ? "0" : "-1");
        reply.put("err", error);
        return reply.toJSONString();
    }

    private String upload(JSONArray data) {
        for (Object item : data) {
            JSONObject record = (JSONObject) item;
            if (record.get("fid") == null || isBlank(record.getString("fstate"))) {
                return "record without task id or final state: " + record.get("fid");
            }
        }
        for (Object item : data) {
            records.put(((JSONObject) item).getString("fid"), (JSONObject) item);
        }
        return null;
    }

    private String train() {
        List<JSONObject> data = new ArrayList<>(records.values());
        long unpassed = data.stream().filter(SmartApprovalService::notPassed).count();
        if (unpassed == 0 || unpassed == data.size()) {
            return "training needs both passed and not-passed records, has " + data.size() + " records";
        }
        trained = data;
        trainings++;
        JSONObject result = new JSONObject();
        result.put("key", round((double) unpassed / data.size()));
        result.put("train_data", data.size());
        result.put("service_name", "record_check");
        result.put("model_name", "similar_tasks");
        result.put("used_times", trainings);
        result.put("last_train_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String name : MODELS) {
            Function<JSONObject, String> label = label(name);
            JSONObject weights = new JSONObject(true);
            for (String factor : FACTORS) {
                weights.put(factor, round(certaintyGain(data, factor, label)));
            }
            JSONObject detail = new JSONObject();
            detail.put("feature_importance", weights);
            detail.put("label_sort", JSON.toJSONString(byCount(data, label)));
            result.put(name, detail);
        }
        JSONObject unpass = result.getJSONObject("unpass");
        unpass.put("importance_value", JSON.toJSONString(byWeight(unpass.getJSONObject("feature_importance"))));
        model = result;
        evaluate(unpass, result.getDoubleValue("key"));
        return null;
    }

    /** Accuracy, recall and AUC of the unpass rate, each trained record predicted from the others. */
    private void evaluate(JSONObject unpass, double threshold) {
        List<Double> positive = new ArrayList<>();
        List<Double> negative = new ArrayList<>();
        int correct = 0;
        for (JSONObject record : trained) {
            double rate = predict(record).getDoubleValue("unpass");
            (notPassed(record) ? positive : negative).add(rate);
            correct += notPassed(record) == rate >= threshold ? 1 : 0;
        }
        double pairs = 0;
        for (double p : positive) {
            for (double n : negative) {
                pairs += p > n ? 1 : p == n ? 0.5 : 0;
            }
        }
        unpass.put("acc", round((double) correct / trained.size()));
        unpass.put("recall", round((double) positive.stream().filter(rate -> rate >= threshold).count() / positive.size()));
        unpass.put("auc", round(pairs / (positive.size() * negative.size())));
    }

    private JSONObject predict(JSONObject task) {
        JSONObject weights = model.getJSONObject("unpass").getJSONObject("feature_importance");
        double base = model.getDoubleValue("key");
        Map<JSONObject, Double> likeness = new IdentityHashMap<>();
        Map<String, Double> effects = new HashMap<>();
        for (String factor : FACTORS) {
            Object value = task.get(factor);
            double weight = weights.getDoubleValue(factor);
            List<JSONObject> same = new ArrayList<>();
            for (JSONObject record : trained) {
                if (value != null && !record.getString("fid").equals(task.getString("fid"))
                        && value.toString().equals(record.getString(factor))) {
                    same.add(record);
                    likeness.merge(record, weight, Double::sum);
                }
            }
            double effect = same.isEmpty() ? 0 : round(weight * (share(same) - base));
            if (effect != 0) {
                effects.put(factor, effect);
            }
        }
        JSONArray lime = new JSONArray();
        effects.entrySet().stream().sorted(Comparator.comparingDouble(effect -> -Math.abs(effect.getValue())))
            .forEach(effect -> lime.add(new JSONObject().fluentPut(effect.getKey(), effect.getValue())));
        List<JSONObject> similar = new ArrayList<>(likeness.keySet());
        similar.removeIf(record -> likeness.get(record) <= 0);
        similar.sort(Comparator.comparingDouble(record -> -likeness.get(record)));
        similar = similar.subList(0, Math.min(SIMILAR, similar.size()));
        JSONObject answer = new JSONObject();
        answer.put("fid", task.getString("fid"));
        answer.put("unpass", similar.isEmpty() ? base : round(share(similar)));
        answer.put("lime_unpass", lime);
        for (String name : new String[] {"withdrawal", "operation", "breakrule"}) {
            List<String> labels = byCount(similar, label(name));
            answer.put("f" + name, labels.subList(0, Math.min(1, labels.size())));
        }
        JSONArray fids = new JSONArray();
        similar.forEach(record -> fids.add(record.get("fid")));
        answer.put("similar_task", fids);
        return answer;
    }

    /** How much more often a record's label is the commonest one of its factor value than the commonest overall. */
    private static double certaintyGain(List<JSONObject> data, String factor, Function<JSONObject, String> label) {
        Map<String, List<JSONObject>> groups = new HashMap<>();
        for (JSONObject record : data) {
            groups.computeIfAbsent(String.valueOf(record.get(factor)), key -> new ArrayList<>()).add(record);
        }
        double certain = 0;
        for (List<JSONObject> group : groups.values()) {
            certain += commonest(group, label);
        }
        return (certain - commonest(data, label)) / data.size();
    }

    private static int commonest(List<JSONObject> records, Function<JSONObject, String> label) {
        Map<String, Integer> counts = new HashMap<>();
        records.forEach(record -> counts.merge(label.apply(record), 1, Integer::sum));
        return counts.values().stream().max(Integer::compare).orElse(0);
    }

    /** The non-empty labels of the records, the commonest first. */
    private static List<String> byCount(List<JSONObject> records, Function<JSONObject, String> label) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        records.stream().map(label).filter(text -> !text.isEmpty()).forEach(text -> counts.merge(text, 1, Integer::sum));
        List<String> labels = new ArrayList<>(counts.keySet());
        labels.sort(Comparator.comparingInt(text -> -counts.get(text)));
        return labels;
    }

    private static List<String> byWeight(JSONObject weights) {
        List<String> factors = new ArrayList<>(weights.keySet());
        factors.sort(Comparator.comparingDouble(factor -> -weights.getDoubleValue(factor)));
        return factors;
    }

    /** unpass: "1" not passed, "0" passed; the others: the first reason, operation or rule item, or "". */
    private static Function<JSONObject, String> label(String model) {
        if ("unpass".equals(model)) {
            return record -> notPassed(record) ? "1" : "0";
        }
        return record -> {
            JSONArray values = record.getJSONArray("f" + model);
            return values == null || values.isEmpty() ? "" : values.getString(0);
        };
    }

    private static boolean notPassed(JSONObject record) {
        return NOT_PASSED.equals(record.getString("fstate"));
    }

    private static double share(List<JSONObject> records) {
        return (double) records.stream().filter(SmartApprovalService::notPassed).count() / records.size();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }
}
