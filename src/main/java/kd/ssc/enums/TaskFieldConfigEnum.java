/*
 * Assigns a numeric string key to each task base field, and baseFieldsSet collects the keys shown
 * by default ("10", "20", "30", "80"). baseFieldsSet is built after the constants exist, so
 * reading their keys there is valid.
 */
package kd.ssc.enums;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 任务基础字段配置枚举值
 *
 */
public enum TaskFieldConfigEnum {
    /**
     * The keys step by ten, from "10" for ORG to "80" for TASKFACTOR; only ORG, APPLIER, APPLYTIME
     * and TASKFACTOR go into baseFieldsSet.
     */
    ORG("10"), APPLIER("20"), APPLYTIME("30"), COSTDEPT("40"), EXPENSEITEM("50"), EXPENSEAMOUNT("60"), SUPPLIER("70"), TASKFACTOR("80");
    private String fieldKey;

    TaskFieldConfigEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    /**
     * 默认显示的枚举值key
     */
    public static final Set<String> baseFieldsSet = new HashSet<>(Arrays.asList(TaskFieldConfigEnum.ORG.getFieldKey(), TaskFieldConfigEnum.APPLIER.getFieldKey(), TaskFieldConfigEnum.APPLYTIME.getFieldKey(),
            TaskFieldConfigEnum.TASKFACTOR.getFieldKey()));
}
