/*
 * Maps 35 bracketed emoticon codes to drawables and marks text so each code shows as its icon.
 * CODES and ICONS are parallel arrays, so the code at index i draws ICONS[i]; a new emoticon needs
 * a new ee_ field plus entries at the same position in both arrays. getSmiledText only lays image
 * spans over the code characters, so the codes stay in the string. containsKey lets input handling
 * treat a whole code as one unit.
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zaldavia.ejiale.R;

/**
 * 表情工具：文字中的表情代码（如 "[微笑]"）显示为表情图片。
 * 表情面板通过反射读取 ee_1 ... ee_35 这些字段，混淆时不要混淆这个类和它的字段。
 */
public class SmileUtils {

	// 表情代码，字段名与表情图片（drawable）同名
	public static final String ee_1 = "[微笑]";
	public static final String ee_2 = "[大笑]";
	public static final String ee_3 = "[害羞]";
	public static final String ee_4 = "[眨眼]";
	public static final String ee_5 = "[色]";
	public static final String ee_6 = "[亲亲]";
	public static final String ee_7 = "[得意]";
	public static final String ee_8 = "[调皮]";
	public static final String ee_9 = "[惊讶]";
	public static final String ee_10 = "[流汗]";
	public static final String ee_11 = "[难过]";
	public static final String ee_12 = "[大哭]";
	public static final String ee_13 = "[生气]";
	public static final String ee_14 = "[发怒]";
	public static final String ee_15 = "[疑问]";
	public static final String ee_16 = "[困]";
	public static final String ee_17 = "[睡觉]";
	public static final String ee_18 = "[晕]";
	public static final String ee_19 = "[酷]";
	public static final String ee_20 = "[偷笑]";
	public static final String ee_21 = "[可爱]";
	public static final String ee_22 = "[撇嘴]";
	public static final String ee_23 = "[尴尬]";
	public static final String ee_24 = "[委屈]";
	public static final String ee_25 = "[鼓掌]";
	public static final String ee_26 = "[强]";
	public static final String ee_27 = "[弱]";
	public static final String ee_28 = "[握手]";
	public static final String ee_29 = "[胜利]";
	public static final String ee_30 = "[OK]";
	public static final String ee_31 = "[爱心]";
	public static final String ee_32 = "[心碎]";
	public static final String ee_33 = "[玫瑰]";
	public static final String ee_34 = "[蛋糕]";
	public static final String ee_35 = "[礼物]";

	// 表情代码和对应图片，下标一一对应
	private static final String[] CODES = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7,
			ee_8, ee_9, ee_10, ee_11, ee_12, ee_13, ee_14, ee_15, ee_16, ee_17, ee_18,
			ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28, ee_29,
			ee_30, ee_31, ee_32, ee_33, ee_34, ee_35 };
	private static final int[] ICONS = { R.drawable.ee_1, R.drawable.ee_2,
			R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6,
			R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
			R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14,
			R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18,
			R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21, R.drawable.ee_22,
			R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26,
			R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
			R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34,
			R.drawable.ee_35 };

	private static final int ICON_SIZE_DP = 20;// 表情显示大小

	/**
	 * 把文字中的表情代码换成表情图片
	 * @param context
	 * @param text 含表情代码的文字
	 * @return 可直接 setText(..., BufferType.SPANNABLE) 或 EditText.append 的内容
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// SpannableString keeps any spans already on a Spanned input, so icons placed earlier
		// survive and are found by the check below; null text becomes empty.
		Spannable spannable = new SpannableString(text == null ? "" : text);
		String str = spannable.toString();
		// 20 dp in pixels, rounded: at density 1.5, 20 × 1.5 + 0.5 = 30.5, which truncates to a 30
		// px square.
		int size = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < CODES.length; i++) {
			String code = CODES[i];
			// Each search after the first starts at the previous end, so matches of one code never
			// overlap.
			int start = str.indexOf(code);
			while (start != -1) {
				int end = start + code.length();
				// 已经是表情图片的位置不再重复设置
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					// The span sizes itself from the drawable's bounds, which start empty, so
					// setBounds is what gives the icon its size.
					Drawable drawable = context.getResources().getDrawable(ICONS[i]);
					drawable.setBounds(0, 0, size, size);
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code out
					// of the image span.
					spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start = str.indexOf(code, end);
			}
		}
		return spannable;
	}

	/**
	 * 是否是一个表情代码（删除键用来判断光标前是整个表情还是一个字）
	 */
	public static boolean containsKey(String key) {
		if (key == null) {
			return false;
		}
		// Only an exact match counts: "[微笑]" is a key, while "[微笑]a" and "微笑" are not.
		for (String code : CODES) {
			if (code.equals(key)) {
				return true;
			}
		}
		return false;
	}
}
