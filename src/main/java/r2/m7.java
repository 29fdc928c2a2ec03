package r2;

import android.os.Build;
import android.widget.EdgeEffect;

public abstract class m7 {
	/**
	 * Below API 31, returns f unchanged after the call.
	 */
	public static float b(EdgeEffect edgeEffect, float f, float f2) {
		if (Build.VERSION.SDK_INT >= 31) {
			return edgeEffect.onPullDistance(f, f2);
		}
		edgeEffect.onPull(f, f2);
		return f;
	}

	/**
	 * Always 0 below API 31.
	 */
	public static float a(EdgeEffect edgeEffect) {
		if (Build.VERSION.SDK_INT >= 31) {
			return edgeEffect.getDistance();
		}
		return 0.0f;
	}
}
