package app.support;

/** The workbench's queue text after a customer claim. */
public final class ClaimQueueText {
    private ClaimQueueText() {
    }

    /**
     * Why the claim brought no customer, or null when there is nothing to explain: a customer
     * came, or no customer is left at all (the task is done).
     */
    public static String describeClaim(int pending, int claimedByOthers, boolean hasCustomer) {
        if (hasCustomer || pending + claimedByOthers <= 0) {
            return null;
        }
        if (claimedByOthers > 0) {
            return "剩余 " + claimedByOthers + " 位客户正由其他客服跟进";
        }
        return "还有 " + pending + " 位客户待领取，请稍后再试";
    }

    /** The same text under the name UiTaskRunnable uses. */
    public static String buildEmptyReason(int pending, int claimedByOthers, boolean hasCustomer) {
        return describeClaim(pending, claimedByOthers, hasCustomer);
    }
}
