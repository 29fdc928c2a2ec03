/*
 * Thread factory that hands every thread creation to SipClient.createThread.
 */
package app.ui;

import com.garletra.khb.SipClient;

import java.util.concurrent.ThreadFactory;

public final class SipThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return SipClient.createThread(runnable);
    }
}
