package app.support;

import android.content.Context;
import android.util.TypedValue;

public abstract class ThemeAttributes {
	/**
	 * Type 18 is TypedValue.TYPE_INT_BOOLEAN; an unset or non-boolean attribute returns the
	 * default z.
	 */
	public static boolean getThemeBoolean(Context context, int i, boolean z) {
		TypedValue tv = resolveThemeAttribute(context, i);
		return (tv == null || tv.type != 18) ? z : tv.data != 0;
	}

	/**
	 * References are followed; returns null when the theme does not set the attribute.
	 */
	public static TypedValue resolveThemeAttribute(Context context, int i) {
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(i, tv, true)) {
			return tv;
		}
		return null;
	}

	/**
	 * Like resolveThemeAttribute, but an unset attribute throws IllegalArgumentException naming
	 * str and the attribute.
	 */
	public static TypedValue requireThemeAttribute(int i, Context context, String str) {
		TypedValue resolveThemeAttribute = resolveThemeAttribute(context, i);
		if (resolveThemeAttribute != null) {
			return resolveThemeAttribute;
		}
		throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", new Object[]{str, context.getResources().getResourceName(i)}));
	}
}
