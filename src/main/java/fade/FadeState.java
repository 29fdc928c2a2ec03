package fade;

import android.graphics.drawable.Drawable;

/** A fading overlay: its drawable and the current alpha (0 to 1). */
public class FadeState {
    public Drawable overlay;
    public float alpha;
}
