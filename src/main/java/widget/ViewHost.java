package widget;

import android.view.View;

/** Holds the view whose parent MultiUpdateListener kind 2 redraws. */
public class ViewHost {
    public View view;
}
