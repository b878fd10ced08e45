/*
 * Skill input whose aiTenantId is set only by the constructor and cannot change afterwards.
 */
package kd.ssc.smartcs.parameter;

/**
 * 技能入参
 */
public class SkillParamter extends AbstractAIMetaParameter {
    private Long aiTenantId;

    public SkillParamter(Long aiTenantId) {
        this.aiTenantId = aiTenantId;
    }

    public Long getAiTenantId() {
        return aiTenantId;
    }
}
