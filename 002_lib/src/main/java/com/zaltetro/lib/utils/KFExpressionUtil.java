/*
 * Converts emoticons between their display names and short face codes, using numbered string
 * resources as the lookup table. Both directions share replace, which walks the codes in order.
 */
package com.zaltetro.lib.utils;

import android.content.Context;

import com.zaltetro.lib.ui.widgets.KFResUtil;

public class KFExpressionUtil {
	/**
	 * Replaces each emoticon name the strings zaltetro_f001, zaltetro_f002, ... hold with its face
	 * code, f001, f002, ...; other text is left as it is.
	 */
	public static String CNtoFace(Context context, String text) {
		return replace(context, text, true);
	}

	/**
	 * The reverse of CNtoFace: replaces each face code with the emoticon name its string holds.
	 */
	public static String FacetoCN(Context context, String text) {
		return replace(context, text, false);
	}

	private static String replace(Context context, String text, boolean toFace) {
		KFResUtil res = KFResUtil.getResofR(context);
		// Probes f001, f002 and so on until a code has no resource (id 0), so the table ends at
		// its first gap; with none defined, the text comes back unchanged. Each code replaces
		// every occurrence.
		for (int i = 1;; i++) {
			String code = String.format("f%03d", i);
			int id = res.getString("zaltetro_" + code);
			if (id == 0) {
				return text;
			}
			String name = context.getString(id);
			text = toFace ? text.replace(name, code) : text.replace(code, name);
		}
	}
}
