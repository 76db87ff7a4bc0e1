/*
 * Decodes image files at reduced resolution, or re-encodes them as JPEG at falling quality until
 * the encoded size drops below a limit in KB. decodeFile picks a power-of-two sample size from a
 * bounds-only first decode. The two compress methods use getByteArrayFromBitmap for each trial
 * encoding, and decodeFileCompress takes its first size from sizeOf. An IOException makes each
 * public method return null.
 */
package com.wellero.vas.webcomponent.image.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 压缩图片工具类
 */
public class ImageReduce {
	/**
	 * Doubles scale while halving once more would keep both sides at or above size. For a
	 * 4000x3000 image with size 500, scales 2 and 4 pass, 4000/4/2 = 500 but 3000/4/2 = 375 stops
	 * the loop, and the file decodes at 1000x750.
	 */
	public static Bitmap decodeFile(File path, int size)
	{
		try
		{
			BitmapFactory.Options optiones = new BitmapFactory.Options();
			optiones.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(path)) {
				BitmapFactory.decodeStream(in, null, optiones);
			}

			int scale = 1;
			while (true)
			{
				if (optiones.outWidth / scale / 2 < size
						|| optiones.outHeight / scale / 2 < size)
				{
					break;
				}
				scale *= 2;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			try (FileInputStream in = new FileInputStream(path)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e)
		{
			
		}
		return null;
	}
	
	/**
	 * 质量压缩方法
	 * @param file
	 * @param maxSize  压缩后大小KB
	 */
	public static Bitmap decodeFileCompress(File file, int maxSize){
		Bitmap bitmap;
		try {
			try (FileInputStream in = new FileInputStream(file)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			Bitmap.CompressFormat f = Bitmap.CompressFormat.JPEG;
			int imageQuality = 100;
			// 首次比较使用位图占用的字节数
			int bitmapSize = sizeOf(bitmap);

			byte[] buf = null;
			int size = bitmapSize / 1024;
			while (size > maxSize && imageQuality > 0) {
				imageQuality -= 5;
				buf = getByteArrayFromBitmap(bitmap, f, imageQuality);
				size = buf.length / 1024;
			}
			if (buf != null && buf.length > 0) {
				return BitmapFactory.decodeByteArray(buf, 0, buf.length);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 质量压缩方法，转成byte
	 * @param file
	 * @param maxSize  压缩后大小KB
	 */
	public static byte[] decodeFileCompressToByte(File file, int maxSize){
		Bitmap bitmap;
		try {
			try (FileInputStream in = new FileInputStream(file)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			if (bitmap == null) {
				return null;
			}
			byte[] buf = getByteArrayFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
			int size = buf.length / 1024;
			if(size>maxSize){
				int compressQuality = 100;
				while(size>maxSize && compressQuality>1){
					compressQuality--;
					if(compressQuality<0){
						compressQuality=1;
					}
					buf = getByteArrayFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, compressQuality);
					size = buf.length / 1024;
				}
			}
			
			if (buf != null && buf.length > 0) {
				return buf;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// SDK版本小于12，计算位图大小公式：每行字节数*高
	@SuppressLint("NewApi")
	private static int sizeOf(Bitmap data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	/**
	 * Encodes into memory only. quality runs from 0 to 100 and has no effect on lossless formats.
	 */
	private static byte[] getByteArrayFromBitmap(Bitmap data, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		data.compress(format, quality, os);
		return os.toByteArray();
	}
}
