// Stands in for AppCompat's ContextThemeWrapper (an AAR): a context with a given theme, as Glide wraps one to load a placeholder.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * This stub extends the platform ContextThemeWrapper; AppCompat's class extends ContextWrapper
 * directly.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

	public ContextThemeWrapper(Context base, Resources.Theme theme) {
		super(base, theme);
	}
}
