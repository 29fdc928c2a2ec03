/*
 * Resolves attributes against a Context's theme. An unresolved attribute becomes null, a default
 * value, or an exception, depending on which helper is called. getThemeBoolean and
 * requireThemeAttribute both build on resolveThemeAttribute.
 */
package app.support;

import android.content.Context;
import android.util.TypedValue;

public abstract class ThemeAttributes {
	/**
	 * An unset or non-boolean attribute returns the default value.
	 */
	public static boolean getThemeBoolean(Context context, int attribute, boolean defaultValue) {
		TypedValue tv = resolveThemeAttribute(context, attribute);
		// Any nonzero data counts as true.
		return (tv == null || tv.type != TypedValue.TYPE_INT_BOOLEAN) ? defaultValue : tv.data != 0;
	}

	public static TypedValue resolveThemeAttribute(Context context, int attribute) {
		TypedValue tv = new TypedValue();
		// Passing true follows references, so the returned value is the final one and not a
		// pointer to another attribute.
		if (context.getTheme().resolveAttribute(attribute, tv, true)) {
			return tv;
		}
		return null;
	}

	/**
	 * Like resolveThemeAttribute, but an unset attribute throws IllegalArgumentException naming
	 * componentName and the attribute.
	 */
	public static TypedValue requireThemeAttribute(int attribute, Context context, String componentName) {
		TypedValue value = resolveThemeAttribute(context, attribute);
		if (value != null) {
			return value;
		}
		// getResourceName turns the attribute id into its resource name for the message. It throws
		// its own exception if the id is not a known resource.
		throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", new Object[]{componentName, context.getResources().getResourceName(attribute)}));
	}
}
