package com.zaldavia.ejiale.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 把（剪切后的）图片保存到指定路径，保存后再用 UploadUtil 上传。
	 * 路径以 .png 结尾时存为 PNG，否则存为 JPEG。
	 * @param bitmap 图片，剪切没有返回数据时为 null
	 * @param filePath 保存路径
	 * @return 是否保存成功，bitmap 为 null 时返回 false
	 */
	public static boolean saveFile(Bitmap bitmap, String filePath) {
		if (bitmap == null || filePath == null) {
			return false;
		}
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean isSaved = bitmap.compress(format, 100, out);
			out.flush();
			return isSaved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
