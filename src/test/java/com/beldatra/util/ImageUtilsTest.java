/*
 * Tests both thumbnail paths, createThumbnail and createThumbnailAffine, on PNGs built in memory.
 * It checks that the aspect ratio is kept, that images are never enlarged, that a side is at least
 * one pixel, that gray images with alpha can be shrunk, and that an unknown format or unreadable
 * data raises IOException.
 */
package com.beldatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilsTest {

	/**
	 * The left half is painted red, so sampling a pixel near the top left checks that the picture
	 * itself was scaled, not only its size.
	 */
	private static ByteArrayInputStream png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static BufferedImage read(ByteArrayOutputStream out) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void thumbnailsKeepTheAspectRatio() throws Exception {
		ByteArrayOutputStream sampled = new ByteArrayOutputStream();
		// 400x200 with a limit of 100 gives a rate of 100/400 = 0.25, so 100x50; pixel (10,10)
		// comes from about (40,40), which lies in the red half.
		ImageUtils.createThumbnail(png(400, 200), sampled, 100, "png");
		BufferedImage image = read(sampled);
		assertEquals(100, image.getWidth());
		assertEquals(50, image.getHeight());
		assertEquals(Color.RED.getRGB(), image.getRGB(10, 10));

		ByteArrayOutputStream affine = new ByteArrayOutputStream();
		ImageUtils.createThumbnailAffine(png(400, 200), affine, 100, "png");
		image = read(affine);
		assertEquals(100, image.getWidth());
		assertEquals(50, image.getHeight());
		assertEquals(Color.RED.getRGB(), image.getRGB(10, 10));
	}

	@Test
	public void imagesAreNeverEnlarged() throws Exception {
		// The rate is the limit over the width (200/800 = 0.25) and is capped at 1.0, so 100
		// against 200 gives 1.0 and not 2.
		assertEquals(0.25, ImageUtils.getRate(800, 200), 0.0);
		assertEquals(1.0, ImageUtils.getRate(100, 200), 0.0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40x20 image under a limit of 100 keeps its 40-pixel width on both paths.
		ImageUtils.createThumbnail(png(40, 20), out, 100, "png");
		assertEquals(40, read(out).getWidth());
		out = new ByteArrayOutputStream();
		ImageUtils.createThumbnailAffine(png(40, 20), out, 100, "png");
		assertEquals(20, read(out).getHeight());
	}

	@Test
	public void tinyResultsAreAtLeastOnePixel() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Rate 0.25 turns the 2-pixel height into 0.5, which is raised to 1 pixel while the width
		// becomes 100.
		ImageUtils.createThumbnailAffine(png(400, 2), out, 100, "png");
		BufferedImage image = read(out);
		assertEquals(100, image.getWidth());
		assertEquals(1, image.getHeight());
	}

	@Test
	public void grayAlphaImagesShrinkByAffine() throws Exception {
		// A gray color model with an alpha channel and byte components; the affine path must still
		// scale 40x20 by 10/40 to a height of 5.
		ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage grayAlpha = new BufferedImage(cm, cm.createCompatibleWritableRaster(40, 20), false, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(grayAlpha, "png", png);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageUtils.createThumbnailAffine(new ByteArrayInputStream(png.toByteArray()), out, 10, "png");
		assertEquals(5, read(out).getHeight());
	}

	@Test
	public void aFormatWithoutWriterIsAnError() throws Exception {
		try {
			// No ImageIO writer exists for "none", so both methods throw IOException.
			ImageUtils.createThumbnail(png(40, 20), new ByteArrayOutputStream(), 10, "none");
			fail();
		} catch (IOException expected) {
		}
		try {
			ImageUtils.createThumbnailAffine(png(40, 20), new ByteArrayOutputStream(), 10, "none");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test(expected = IOException.class)
	public void unreadableDataIsRefused() throws Exception {
		// Three arbitrary bytes are not a readable image, so createThumbnail throws IOException.
		ImageUtils.createThumbnail(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), new ByteArrayOutputStream(), 10,
				"png");
	}
}
