/*
 * Two file helpers. copyFile streams bytes from one path to another and only prints failures,
 * while writeTextFile replaces a file's contents with UTF-8 text and throws any failure to the
 * caller.
 */
package com.zaldevel.commutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {

	/**
	 * 复制文件，目标文件存在时覆盖；失败时只记录错误
	 *
	 * @param srcPath  源文件
	 * @param destPath 目标文件
	 */
	public static void copyFile(String srcPath, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file; only the len bytes actually read are written.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写入文本文件（UTF-8，覆盖原内容）
	 */
	public static void writeTextFile(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("utf-8"));
			out.flush();
		} finally {
			// Closed even when the write throws, and the exception still reaches the caller.
			out.close();
		}
	}
}
