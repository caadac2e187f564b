package com.zaldavia.ejiale.tiezi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaldavia.ejiale.utils.SmileUtils;

/**
 * Comment input box. Text pasted into it goes through SmileUtils, so smiley codes in it (such as
 * those copied from another comment) show as their pictures, as typed ones do.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				// 粘贴内容替换当前选中的文字
				Editable editable = getEditableText();
				int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
				int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
				editable.replace(start, end, SmileUtils.getSmiledText(getContext(), text));
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
