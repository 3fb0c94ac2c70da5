// Stands in for the payment provider's SDK: every payment answers unpaid; only a test's own call may set it paid.
package standin;

public final class PayGateway {
    public static final int UNPAID = 0;
    public static final int PAID = 1;

    private static volatile boolean paid;

    private PayGateway() {
    }

    /** For tests only: whether the payments that follow go through. */
    public static void setPaid(boolean paid) {
        PayGateway.paid = paid;
    }

    /** Pays the order the app describes; answers PAID or UNPAID. */
    public static int pay(String orderInfo) {
        return paid ? PAID : UNPAID;
    }
}
