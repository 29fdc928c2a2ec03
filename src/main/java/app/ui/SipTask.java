/*
 * Runnable that forwards to SipClient based on mode. Mode 0 calls the static failStartup, and any
 * other value calls finishPendingSco on the shared SipClient.INSTANCE.
 */
package app.ui;

import com.garletra.khb.SipClient;

/** 按 mode 调用 SipClient 的对应处理。 */
public final class SipTask implements Runnable {
    public final int mode;

    public SipTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SipClient.failStartup();
                return;
            default:
                SipClient.INSTANCE.finishPendingSco();
                return;
        }
    }
}
