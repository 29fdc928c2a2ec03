package app.api;

/**
 * The call status an agent picks for a finished call. id is what is sent and stored as
 * "callStatus"; only a normally connected call asks for intention, gender and tags.
 */
public enum CallStatusOption {
    NORMAL("NORMAL", "正常接通", true, Boolean.TRUE),
    VOICEMAIL("VOICEMAIL", "语音信箱", false, Boolean.FALSE),
    INVALID_NUMBER("INVALID_NUMBER", "空号或无效号码", false, Boolean.FALSE),
    BUSY("BUSY", "占线", false, Boolean.FALSE),
    NO_ANSWER("NO_ANSWER", "无人接听", false, Boolean.FALSE),
    DECLINED("DECLINED", "拒接", false, Boolean.FALSE),
    NETWORK_ERROR("NETWORK_ERROR", "网络或线路故障", false, Boolean.FALSE);

    public final String id;
    public final String label;
    public final boolean requiresDetails;
    public final Boolean connected;

    private CallStatusOption(String id, String label, boolean requiresDetails, Boolean connected) {
        this.id = id;
        this.label = label;
        this.requiresDetails = requiresDetails;
        this.connected = connected;
    }

    /** Intention and tags can be recorded only for a call that reached the customer. */
    public final boolean allowsFollowUp() {
        return requiresDetails;
    }

    /**
     * The status that a call's outcome (WorkbenchActivity.classifySipFailure) suggests: a
     * connected call is NORMAL, a failure maps to its kind, anything else counts as not answered.
     */
    public static CallStatusOption fromOutcome(String outcome, boolean connected) {
        if (connected) {
            return NORMAL;
        }
        if (outcome == null) {
            return NO_ANSWER;
        }
        switch (outcome) {
            case "BUSY":
                return BUSY;
            case "DECLINED":
                return DECLINED;
            case "INVALID_NUMBER":
                return INVALID_NUMBER;
            case "NETWORK_ERROR":
            case "FORBIDDEN":
                return NETWORK_ERROR;
            default:
                return NO_ANSWER;
        }
    }
}
