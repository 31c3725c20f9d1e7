/*
 * Checks BitmapHelper under Robolectric. Decoding a striped PNG to a square target must scale it
 * and keep only the centre. The sample size must depend on the flag, and drawables must become
 * bitmaps, either by reuse or at their own size.
 */
package org.telnelin.bipolarmoodtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Red, then green, then blue thirds along the long side
	private File picture(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] thirds = {0xff0000, 0x00ff00, 0x0000ff};
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// A 30 by 10 image gets red at x 0 to 9, green at 10 to 19 and blue at 20 to 29,
				// since 3*x/30 is 0, 1 or 2; a square image would be striped along y.
				image.setRGB(x, y, thirds[width > height ? 3 * x / width : 3 * y / height]);
			}
		}
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void decodeFileScalesAndCropsTheCentre() throws Exception {
		for (File file : new File[] {picture(30, 10), picture(10, 30)}) {
			Bitmap bitmap = BitmapHelper.decodeFile(file, 10, 10, false);
			assertEquals(10, bitmap.getWidth());
			assertEquals(10, bitmap.getHeight());
			// Only the middle third survives a centred 10 by 10 crop, so both opposite corners
			// must be pure green, for the wide picture and the tall one alike.
			assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
			assertEquals(Color.GREEN, bitmap.getPixel(9, 9));
		}
	}

	@Test
	public void sampleSizeAndDrawables() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 400;
		options.outHeight = 200;
		assertEquals(3, BitmapHelper.computeInSampleSize(options, 60, 60, false));
		assertEquals(2, BitmapHelper.computeInSampleSize(options, 60, 60, true));

		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		// A BitmapDrawable must hand back its own bitmap object.
		assertSame(bitmap, BitmapHelper.drawableToBitmap(new BitmapDrawable(null, bitmap)));
		ShapeDrawable shape = new ShapeDrawable();
		shape.setIntrinsicWidth(8);
		shape.setIntrinsicHeight(3);
		assertEquals(3, BitmapHelper.drawableToBitmap(shape).getHeight());
	}
}
