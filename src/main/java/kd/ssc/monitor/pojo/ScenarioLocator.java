/*
 * Maps a stack trace to a preset monitoring scenario id by matching each frame's class and method
 * name against a fixed table.
 */
package kd.ssc.monitor.pojo;

import java.util.HashMap;
import java.util.Map;

/**
 * 按异常堆栈定位预置的监控场景
 */
public class ScenarioLocator {

    /**
     * 方法(类名.方法名) -> 预置场景(ssc_scenario_def)id：
     * 1 工作流创建任务失败，2 创建任务时准备单据数据失败，3 任务生成后回写工作流失败
     * (5、6、7 为删除任务的场景，见 DeleteTaskUtil)
     */
    private static final Map<String, Long> SCENARIOS = new HashMap<>(8);

    static {
        SCENARIOS.put("kd.ssc.task.create.CreateTaskByWorkflow.createTask", 1L);
        SCENARIOS.put("kd.ssc.task.create.AbstractCreateTask.prepareTaskData", 2L);
        SCENARIOS.put("kd.ssc.task.create.CreateTaskByWorkflow.afterCreateTask", 3L);
    }

    /**
     * @return 场景(ssc_scenario_def)id：自抛出处起第一个已知方法的场景，没有匹配的场景时为null
     */
    public static Long findScenario(StackTraceElement[] stackTrace) {
        // Frames are checked from index 0, the most recent call, outward, so the deepest known
        // method wins. For example, a trace with prepareTaskData above createTask returns 2, not
        // 1. Overloaded methods share one key.
        for (StackTraceElement element : stackTrace) {
            Long scenario = SCENARIOS.get(element.getClassName() + "." + element.getMethodName());
            if (scenario != null) {
                return scenario;
            }
        }
        return null;
    }
}
