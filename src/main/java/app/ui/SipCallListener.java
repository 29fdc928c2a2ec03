package app.ui;

/** Hears each state of SipClient's calls, on the main thread. */
public interface SipCallListener {
    void onSipCallState(CallSnapshot call, String message);
}
