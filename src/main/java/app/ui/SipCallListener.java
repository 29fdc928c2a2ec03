package app.ui;

import app.ui.CallSnapshot;

/** Hears each state of SipClient's calls, on the main thread. */
public interface SipCallListener {
    void onSipCallState(CallSnapshot call, String message);
}
