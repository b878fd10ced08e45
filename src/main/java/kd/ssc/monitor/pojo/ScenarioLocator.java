package kd.ssc.monitor.pojo;

/**
 * 按异常堆栈定位预置的监控场景
 */
public class ScenarioLocator {

    /**
     * @return 场景(ssc_scenario_def)id，没有匹配的场景时为null或0
     */
    public static Long findScenario(StackTraceElement[] stackTrace) {
        throw new UnsupportedOperationException("pending: Task creation from a workflow, by microservice and for HR (jobs J1, J2)");
    }
}
