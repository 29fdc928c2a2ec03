package r2;

import android.graphics.drawable.Drawable;

public abstract class m_2 {
	/**
	 * Forwards drawable and i unchanged to b0.b.g.
	 */
	public static void a(Drawable drawable, int i) {
		androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, i);
	}
}
