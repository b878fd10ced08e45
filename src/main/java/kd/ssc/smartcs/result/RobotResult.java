/*
 * Result of a robot call, which adds the AI tenant id that RobotProduct fills only when the call
 * succeeds.
 */
package kd.ssc.smartcs.result;

public class RobotResult extends AbstractAIMetaResult {
    private Long tenantId;

    /**
     * @return AI租户id
     */
    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
