package r2;

import android.graphics.Typeface;

/**
 * Subclasses implement both: a takes an int, b a Typeface and flag.
 */
public abstract class n8 {
	public abstract void a(int i);

	public abstract void b(Typeface typeface, boolean z);
}
