/*
 * Produces a new bitmap the size of the source, with an optional faint image in its bottom-right
 * corner and optional white bold text near it; the source bitmap is only read, never drawn on.
 */
package com.zaldavia.ejiale.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * 生成带水印的图片
 */
public class BitmapWaterMark {

	public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String title) {
		// A null source gives null; a null watermark or null title just skips that layer.
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		Paint paint = new Paint();
		// 加入图片
		paint.setDither(true);
		paint.setFilterBitmap(true);
		if (watermark != null) {
			int ww = watermark.getWidth();
			int wh = watermark.getHeight();
			// Alpha 50 of 255 keeps the mark faint. Example: a 720x1280 source with a 100x40 mark
			// puts the mark's top-left corner at (615, 1235), 5 px in from the right and bottom
			// edges.
			paint.setAlpha(50);
			cv.drawBitmap(watermark, w - ww - 5, h - wh - 5, paint);// 在src的右下角画入水印
		}
		// 加入文字
		if (title != null) {
			String familyName = "宋体";
			Typeface font = Typeface.create(familyName, Typeface.BOLD);
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(font);
			textPaint.setTextSize(28);
			// The text starts 80 px left of the right edge, with its baseline 30 px above the
			// bottom edge.
			cv.drawText(title, w - 80, h - 30, textPaint);// 在src的右下角画入这行字
		}
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		return newb;
	}

}
