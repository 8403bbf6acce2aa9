/*
 * Looks up resource ids at run time by name and type in the host app's package through
 * Resources.getIdentifier, with one getter each for strings, layouts, ids and drawables.
 */
package com.zaltetro.lib.ui.widgets;

import android.content.Context;

/**
 * Resource ids by name, so the library needs no R class of its own.
 */
public class KFResUtil {
	private Context context;

	private KFResUtil(Context context) {
		this.context = context;
	}

	public static KFResUtil getResofR(Context context) {
		return new KFResUtil(context);
	}

	/**
	 * Returns 0 when no resource of that name and type exists; KFExpressionUtil relies on that 0
	 * to stop.
	 */
	private int get(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getString(String name) {
		return get(name, "string");
	}

	public int getLayout(String name) {
		return get(name, "layout");
	}

	public int getId(String name) {
		return get(name, "id");
	}

	public int getDrawable(String name) {
		return get(name, "drawable");
	}
}
