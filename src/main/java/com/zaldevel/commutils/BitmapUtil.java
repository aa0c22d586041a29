/*
 * Builds file paths under a caller-given root, creating missing folders on the way, and writes
 * bitmaps as JPEG. getFilePath and getImageBeginPath build on getFileDir. saveBitmap and
 * zipUploadImage both write through writeJpeg, which reports failures only by printing them.
 */
package com.zaldevel.commutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片及文件路径工具类（目录都建在传入的根目录下，如 BaseApplication.SDcardCommDir）
 */
public class BitmapUtil {
	// 上传图片压缩后的最大边长（像素）和JPEG质量
	private static final int UPLOAD_MAX_SIDE = 1280;
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * 获取目录路径（以分隔符结尾），目录不存在时创建
	 *
	 * @param rootDir 根目录
	 * @param subDir  子目录名
	 */
	public static String getFileDir(String rootDir, String subDir) {
		File dir = new File(rootDir, subDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, as getFilePath does.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 获取文件完整路径（所在目录不存在时创建）
	 */
	public static String getFilePath(String rootDir, String subDir, String fileName) {
		return getFileDir(rootDir, subDir) + fileName;
	}

	/**
	 * 获取一个新的图片文件路径（拍照、裁剪的输出文件），文件名按当前时间生成
	 */
	public static String getImageBeginPath(String rootDir, String subDir) {
		return getFileDir(rootDir, subDir) + "IMG_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 保存图片到文件（JPEG），失败时只记录错误
	 */
	public static void saveBitmap(Bitmap bitmap, String filePath) {
		if (bitmap == null) {
			return;
		}
		// Quality 100 keeps as much detail as JPEG allows; only upload copies are recompressed at
		// UPLOAD_QUALITY.
		writeJpeg(bitmap, filePath, 100);
	}

	/**
	 * 上传前压缩图片：最大边长超过 UPLOAD_MAX_SIDE 时缩小，按JPEG重新保存到原文件
	 */
	public static void zipUploadImage(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels; a file that is not an
			// image leaves the size not positive.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return;    //不是图片
			}
			int sampleSize = 1;
			// The sample size doubles because decoders honour powers of two. Example: for 4000 x
			// 3000, 4000 > 1280 and 2000 > 1280, then 1000 fits, so sampleSize is 4 and the result
			// is about 1000 x 750. An image whose longer side is at most 1280 keeps sampleSize 1.
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > UPLOAD_MAX_SIDE) {
				sampleSize *= 2;
			}
			if (sampleSize == 1) {
				return;    //无需压缩，原文件不动
			}
			// Fresh options, so inJustDecodeBounds is off and the pixels are actually decoded.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap != null) {
				// 先写临时文件再替换，同时读取原文件的一方不会读到半个文件
				writeJpeg(bitmap, filePath + ".tmp", UPLOAD_QUALITY);
				// Recycled once written, since the pixels are not used again.
				bitmap.recycle();
				new File(filePath + ".tmp").renameTo(new File(filePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeJpeg(Bitmap bitmap, String filePath, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
