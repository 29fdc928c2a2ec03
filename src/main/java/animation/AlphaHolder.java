package animation;

import android.view.View;

/** A view whose alpha MultiUpdateListener kind 0 animates. */
public class AlphaHolder {
    public View view;
}
