/*
 * Loads an image file as a bitmap that exactly fills a requested width and height. It first reads
 * only the image bounds to pick a sample size, then decodes a reduced copy, scales it to cover the
 * target while keeping its aspect ratio, and crops the centre. Intermediate bitmaps are recycled
 * as they are replaced. The remaining helpers turn a drawable into a bitmap and scale a bitmap by
 * a matrix.
 */
package org.telnelin.bipolarmoodtracking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;

public class BitmapHelper {

	/**
	 * Returns null if anything fails. When vimage is true it decodes as RGB_565 without dithering,
	 * which uses half the memory of ARGB_8888.
	 */
	public static Bitmap decodeFile(File imageFile, int width, int height,
			boolean vimage) {
		try {
			// Decode image size
			BitmapFactory.Options optionDecode = new BitmapFactory.Options();
			optionDecode.inJustDecodeBounds = true;
			FileInputStream streamDecode = new FileInputStream(imageFile);
			// With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
			// loaded.
			BitmapFactory.decodeStream(streamDecode, null, optionDecode);
			streamDecode.close();

			// Decode with inSampleSize and options
			BitmapFactory.Options optionSample = new BitmapFactory.Options();
            optionSample.inTempStorage = new byte[16 * 1024];
			optionSample.inSampleSize = computeInSampleSize(optionDecode,
					width, height, false);
			optionSample.inPurgeable = true;
            optionSample.inDither=!vimage;
			optionSample.inPreferredConfig=vimage?Bitmap.Config.RGB_565:Bitmap.Config.ARGB_8888;
			FileInputStream streamSample = new FileInputStream(imageFile);
           Bitmap bitmap=BitmapFactory.decodeStream(streamSample, null, optionSample);
			streamSample.close();

			// These are the sampled dimensions, not the sizes on disk.
			float imageWidth = optionSample.outWidth;
			float imageHeight = optionSample.outHeight;
			float targetWidth = width;
			float targetHeight = height;

			Bitmap bmp = null;
			boolean fCreate = false;
			// Example: a 1000x2000 image for a 400x400 target has aspect 0.5 < 1. It scales to
			// 400x800, and the crop below then takes rows 200 to 600.
			if (imageWidth / imageHeight < targetWidth / targetHeight) {
				float h2 = imageHeight * (targetWidth / imageWidth);
				bmp = getScaledBitmap(bitmap, (int) targetWidth, (int) h2);
				fCreate = true;
			} else if (imageWidth / imageHeight > targetWidth / targetHeight) {
				float w2 = imageWidth * (targetHeight / imageHeight);

				bmp = getScaledBitmap(bitmap, (int) w2, (int) targetHeight);
				fCreate = true;
			} else
				bmp = bitmap;

			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// Crop the centre to the requested size
			if (w > width) {
				Bitmap cropped = Bitmap.createBitmap(bmp, (w - width) / 2, 0, width,
						height);
				bmp.recycle();
				bmp = cropped;
				
			} else if (h > height) {
				Bitmap cropped = Bitmap.createBitmap(bmp, 0, (h - height) / 2, width,
						height);
				bmp.recycle();
				bmp = cropped;
				
			}

			// The first decoded bitmap is recycled only when a scaled copy replaced it.
			if (fCreate)
				bitmap.recycle();
			
			return bmp;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Example: a 4000x3000 image for 800x600 gives 5 without isPower2. With isPower2 it halves to
	 * 2000x1500 (2), then 1000x750 (4), and stops at 500 < 800, returning 4. The rounded ratio can
	 * be 0 when the image is smaller than the target.
	 */
	public static int computeInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, boolean isPower2) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (isPower2) {
			while (true) {
				width /= 2;
				if (width < reqWidth)
					break;
				height /= 2;
				if (height < reqHeight)
					break;
				inSampleSize *= 2;
			}
		} else {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, int newWidth,
			int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// A source 900 px wide or more is always scaled to 900x450, whatever size was asked for.
		if (width >= 900) {
			newWidth = 900;
			newHeight = 450;
		}

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		
		return bitmap;
	}
}
