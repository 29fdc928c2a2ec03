package app.support;

/** Checks on the error messages the workbench shows. */
public final class TextUtil {
    /** Longer rejections than this don't fit a toast and are shown in a dialog. */
    public static final int TOAST_MAX_LENGTH = 20;

    private TextUtil() {
    }

    /** True when the text holds anything besides whitespace. */
    public static boolean isNotEmpty(String text) {
        return !text.trim().isEmpty();
    }

    /** True for a message too long for a toast. */
    public static boolean isLongMessage(String message) {
        return message.trim().length() > TOAST_MAX_LENGTH;
    }

    /**
     * True for a presence-beat failure that the server itself gave a reason for (the task was
     * taken away, closed, ...): the beat stops and the reason is shown. A lost connection or a
     * bare HTTP failure, which ApiClient words itself, passes by and the beat goes on.
     */
    public static boolean isStopReason(String message) {
        return isNotEmpty(message) && !message.startsWith("网络连接失败") && !message.startsWith("请求失败");
    }
}
