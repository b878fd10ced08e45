/*
 * Input for knowledge area calls: a skill id, name, number and description, plus two maps.
 */
package kd.ssc.smartcs.parameter;

import java.util.Map;

/**
 * 知识领域入参
 */
public class AreaParameter extends AbstractAIMetaParameter {
    /**
     * Boxed, so it stays null when not set.
     */
    private Long skillId;
    private String name;
    private String number;
    private String description;
    /**
     * useScc is keyed by Long ids and useRole by strings, both with string values. Both maps are
     * stored by reference, not copied.
     */
    private Map<Long, String> useScc;
    private Map<String, String> useRole;

    public Long getSkillId() {
        return skillId;
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<Long, String> getUseScc() {
        return useScc;
    }

    public void setUseScc(Map<Long, String> useScc) {
        this.useScc = useScc;
    }

    public Map<String, String> getUseRole() {
        return useRole;
    }

    public void setUseRole(Map<String, String> useRole) {
        this.useRole = useRole;
    }
}
