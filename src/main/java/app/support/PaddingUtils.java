package app.support;

import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

import app.insets.AllSidesInsetsListener;
import app.insets.StartEndBottomInsetsListener;
import app.insets.StartTopEndInsetsListener;
import kotlin.jvm.internal.Intrinsics;

public abstract class PaddingUtils {
	/**
	 * Reads start, end and bottom padding now and hands them to the listener; top is not captured.
	 * The ime flag is passed through unchanged.
	 */
	public static final void applySideAndBottomPadding(View view, boolean ime) {
		int bottom = view.getPaddingBottom();
		int start = view.getPaddingStart();
		int end = view.getPaddingEnd();
		StartEndBottomInsetsListener listener = new StartEndBottomInsetsListener(start, end, bottom, ime);
		ViewCompat.setOnApplyWindowInsetsListener(view, listener);
		ViewCompat.requestApplyInsets(view);
	}

	/**
	 * Reads start, top and end padding at call time; bottom is not captured.
	 */
	public static final void applySideAndTopPadding(View view) {
		Intrinsics.checkNotNullParameter(view, "<this>");
		int top = view.getPaddingTop();
		int start = view.getPaddingStart();
		int end = view.getPaddingEnd();
		StartTopEndInsetsListener listener = new StartTopEndInsetsListener(start, top, end);
		ViewCompat.setOnApplyWindowInsetsListener(view, listener);
		ViewCompat.requestApplyInsets(view);
	}

	/** The wallet's name for the toolbar padding: the same as applySideAndTopPadding. */
	public static final void applySpringHeader(View view) {
		applySideAndTopPadding(view);
	}

	/**
	 * Captures all four sides as they are when this is called.
	 */
	public static final void applyAllPadding(View view) {
		int paddingTop = view.getPaddingTop();
		int bottom = view.getPaddingBottom();
		int start = view.getPaddingStart();
		int end = view.getPaddingEnd();
		AllSidesInsetsListener listener = new AllSidesInsetsListener(start, paddingTop, end, bottom);
		ViewCompat.setOnApplyWindowInsetsListener(view, listener);
		ViewCompat.requestApplyInsets(view);
	}
}
