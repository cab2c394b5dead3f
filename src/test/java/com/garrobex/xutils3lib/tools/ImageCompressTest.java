package com.garrobex.xutils3lib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressTest {

	@Test
	public void shrinksALargePictureToFitTheBounds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap big = Bitmap.createBitmap(1200, 3000, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.GREEN);
		File src = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(src);
		big.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// as ImageCompressWorker asks: at most 1000 x 1280
		ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
		options.uri = Uri.fromFile(src);
		options.destFile = new File(app.getCacheDir(), "upload.jpg");
		options.maxWidth = 1000;
		options.maxHeight = 1280;
		Bitmap result = new ImageCompress().compressFromUri(app, options);

		// the height bounds it: 1200 x 3000 * 0.4267 = 512 x 1280, the aspect kept
		assertEquals(512, result.getWidth());
		assertEquals(1280, result.getHeight());
		FileInputStream in = new FileInputStream(options.destFile);
		Bitmap written = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(512, written.getWidth());
		assertEquals(1280, written.getHeight());
		int pixel = written.getPixel(256, 640);
		assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);
	}
}
