// Platform stand-in: the context of the current request, which the host sets.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext current = new RequestContext();
    private String accountId;
    private long userId;

    public static RequestContext get() {
        return current;
    }

    public void set(String accountId, long userId) {
        this.accountId = accountId;
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getUserId() {
        return userId;
    }
}
