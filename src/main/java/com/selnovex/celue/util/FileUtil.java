/*
 * Renders byte counts as readable sizes and stores data in the app's private files directory. A
 * download derives its local file from the URL's last path segment. It skips writing when a file
 * of the server-reported length already exists there. Raw byte arrays go to a fresh
 * timestamp-named file in the same directory.
 */
package com.selnovex.celue.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			// Above 100 the decimal is dropped: 157286400 bytes gives "150 MB", while 1572864
			// bytes gives "1.5 MB".
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}

	public static File getSDFileurl(Context context, String strurl) {

		if (strurl != null && strurl.indexOf("/") != -1) {
			strurl = strurl.substring(strurl.lastIndexOf("/"));

			// 文件存放在手机内部存储目录
			File file = new File(context.getFilesDir() + strurl);
			return file;
		}
		return null;
	}

	/**
	 * 下载文件
	 * 
	 * @param strurl
	 * @return 1=下载成功
	 *         -1=错误下载(httpUrlconnection错误/网络错误/手机内存卡不足/服务器无此文件)
	 *         0=本地已有相同大小的文件
	 */
	public static int downLoadFile(Context context, String strurl) {
		if (strurl == null || strurl.equals("")) {
			return -1;
		}
		File file = null;
		HttpURLConnection urlConnection = null;

		InputStream inputStream = null;
		OutputStream os = null;
		try {
			urlConnection = (HttpURLConnection) new URL(strurl)
					.openConnection();

			int flenth = urlConnection.getContentLength();

			// Only a zero length counts as missing; an unknown length of -1 still proceeds to
			// download.
			if (flenth == 0)
				return -1;// 无此文件
			file = getSDFileurl(context, strurl);

			// A local file whose size equals the reported length counts as already downloaded and
			// returns 0 without reading the stream.
			if (!file.exists() || (file.length() != flenth)) {
				os = new FileOutputStream(file);
				inputStream = urlConnection.getInputStream();

				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = inputStream.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}

				os.flush();
			} else {
				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 1;
	}

	/**
	 * 将数据保存到一个临时文件 并返回该文件
	 */
	public static File operaFileData(Context context, byte[] data) {

		String filename = System.currentTimeMillis() + ".tmp";

		FileOutputStream outStream = null;
		try {
			outStream = context.openFileOutput(filename, Context.MODE_APPEND); //获得FileOutputStream
			outStream.write(data, 0, data.length); //将byte数组写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// The path is rebuilt from the same name even when writing failed, so the returned file
		// may not exist.
		return new File(context.getFilesDir() + "/" + filename);
	}

}
