/*
 * Input for leading word calls, holding a skill id and the leading word name alongside the
 * inherited id and delete ids.
 */
package kd.ssc.smartcs.parameter;

/**
 * 技能引导语入参
 */
public class LeadingWordsParameter extends AbstractAIMetaParameter {
    private Long skillId;
    private String name;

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
}
