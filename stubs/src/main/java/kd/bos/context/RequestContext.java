// Stand-in for the Kingdee platform type kd.bos.context.RequestContext: who is logged in (set by kd.bos.standin.Store.login).
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static volatile RequestContext current = new RequestContext(0L, null, null);
    private final long userId;
    private final String tenantId;
    private final String accountId;
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public RequestContext(long userId, String tenantId, String accountId) {
        this.userId = userId;
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * This stub always returns the loopback address; the platform returns the IP the current user
     * logged in from.
     */
    public String getLoginIP() {
        return "127.0.0.1";
    }
}
