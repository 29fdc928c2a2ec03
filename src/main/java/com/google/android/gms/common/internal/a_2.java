package com.google.android.gms.common.internal;

/** A client bound to a remote service; q() is the service. */
public abstract class a_2 {
    public abstract Object q();
}
