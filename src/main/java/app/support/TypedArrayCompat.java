/*
 * Reads dimensions, drawables and color state lists from styled attribute arrays with fallbacks.
 * Resource ids are loaded through AppCompatResources first. The plain TypedArray or TintTypedArray
 * read is used when there is no value, the id is 0, or AppCompat loading returns null.
 */
package app.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

public abstract class TypedArrayCompat {
	/**
	 * An attribute reference is resolved against the context's theme
	 * instead of the array.
	 */
	public static int getDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
		TypedValue peekValue = new TypedValue();
		// getValue does not resolve references, so a TYPE_ATTRIBUTE entry still holds the
		// referenced attribute id in data. That id is then looked up in a one-element theme array.
		if (typedArray.getValue(index, peekValue) && peekValue.type == TypedValue.TYPE_ATTRIBUTE) {
			TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]{peekValue.data});
			defaultValue = themeArray.getDimensionPixelSize(0, defaultValue);
			// The result is read into defaultValue before the themed array is recycled, as
			// obtainStyledAttributes requires.
			themeArray.recycle();
			return defaultValue;
		}
		return typedArray.getDimensionPixelSize(index, defaultValue);
	}

	public static boolean isLargeFontScale(Context context) {
		// True at 130% font scale or more: 1.3 qualifies, 1.15 does not.
		return context.getResources().getConfiguration().fontScale >= 1.3f;
	}

	/**
	 * Prefers AppCompatResources.getDrawable for a resource id; falls back to the array when there is no
	 * id or loading returns null.
	 */
	public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
		if (typedArray.hasValue(index)) {
			int resourceId = typedArray.getResourceId(index, 0);
			if (resourceId != 0) {
				Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Also reached when the array has no value at the index, and the array then returns null.
		return typedArray.getDrawable(index);
	}

	public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
		int resourceId;
		ColorStateList colorStateList;
		// Uses the same fallback order as getDrawable. The short-circuit assigns resourceId and
		// colorStateList only as far as each check needs. The array read runs when there is no
		// value, when the id is 0, or when AppCompat returns null.
		if (!typedArray.hasValue(index) || (resourceId = typedArray.getResourceId(index, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) {
			return typedArray.getColorStateList(index);
		}
		return colorStateList;
	}

	public static ColorStateList getColorStateListFromArray(Context context, TintTypedArray tintArray, int index) {
		int resourceId;
		ColorStateList colorStateList;
		// The id checks use the wrapped TypedArray, but the fallback read goes through tintArray,
		// so its own color state list lookup applies.
		TypedArray typedArray = tintArray.getWrappedTypeArray();
		if (!typedArray.hasValue(index) || (resourceId = typedArray.getResourceId(index, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) {
			return tintArray.getColorStateList(index);
		}
		return colorStateList;
	}
}
