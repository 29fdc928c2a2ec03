package com.google.android.material.timepicker;

/** A time picker part; e() refreshes it. */
public interface e {
    void e();
}
