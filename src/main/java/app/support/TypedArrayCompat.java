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
	 * Type 2 is TypedValue.TYPE_ATTRIBUTE: the reference is resolved against the context's theme
	 * instead of the array.
	 */
	public static int getDimensionPixelSize(Context context, TypedArray typedArray, int i, int i2) {
		TypedValue peekValue = new TypedValue();
		if (typedArray.getValue(i, peekValue) && peekValue.type == 2) {
			TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{peekValue.data});
			i2 = obtainStyledAttributes.getDimensionPixelSize(0, i2);
			// The temporary array must be recycled before returning.
			obtainStyledAttributes.recycle();
			return i2;
		}
		return typedArray.getDimensionPixelSize(i, i2);
	}

	public static boolean isLargeFontScale(Context context) {
		// True from a font scale of 1.3 upward.
		return context.getResources().getConfiguration().fontScale >= 1.3f;
	}

	/**
	 * Prefers AppCompatResources.getDrawable for a resource id; falls back to the array when there is no
	 * id or loading returns null.
	 */
	public static Drawable getDrawable(Context context, TypedArray typedArray, int i) {
		if (typedArray.hasValue(i)) {
			int resourceId = typedArray.getResourceId(i, 0);
			if (resourceId != 0) {
				Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return typedArray.getDrawable(i);
	}

	public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int i) {
		int resourceId;
		ColorStateList colorStateList;
		// Falls back to the array when the attribute is unset, not a resource reference (id 0), or
		// resolution returns null.
		if (!typedArray.hasValue(i) || (resourceId = typedArray.getResourceId(i, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) {
			return typedArray.getColorStateList(i);
		}
		return colorStateList;
	}

	public static ColorStateList getColorStateListFromArray(Context context, TintTypedArray tintArray, int i) {
		int resourceId;
		ColorStateList colorStateList;
		TypedArray typedArray = tintArray.getWrappedTypeArray();
		if (!typedArray.hasValue(i) || (resourceId = typedArray.getResourceId(i, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) {
			return tintArray.getColorStateList(i);
		}
		return colorStateList;
	}
}
