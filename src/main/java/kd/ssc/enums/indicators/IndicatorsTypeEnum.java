/*
 * Pairs each indicator kind with a numeric type code ("1", "2" or "3") and a display name that is
 * loaded through its bridge on each getValue call rather than stored as a string.
 */
package kd.ssc.enums.indicators;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * 任务指标类型
 *
 */
public enum IndicatorsTypeEnum {

    BASE("1", new MultiLangEnumBridge("基础指标", "IndicatorsTypeEnum_0", "ssc-task-common")),
    COMPOSITE("2", new MultiLangEnumBridge("复合指标", "IndicatorsTypeEnum_1", "ssc-task-common")),
    MANUAL("3", new MultiLangEnumBridge("手工指标", "IndicatorsTypeEnum_2", "ssc-task-common"));

    private String type;
    private MultiLangEnumBridge bridge;

    public String getValue() {
        return bridge.loadKDString();
    }

    public String getType() {
        return type;
    }

    private IndicatorsTypeEnum(String type, MultiLangEnumBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    /**
     * Returns the display name for a type code, e.g. "2" gives the COMPOSITE name; an unknown or
     * null code returns null.
     */
    public static String getValueByType(String type){
        for(IndicatorsTypeEnum indicatorsTypeEnum : IndicatorsTypeEnum.values())
        {
            if(indicatorsTypeEnum.getType().equals(type))
            {
                return indicatorsTypeEnum.getValue();
            }
        }
        return null;
    }
}
