package com.beldatra.util;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Thumbnail helpers that scale by width and keep the aspect ratio, never enlarging the image.
 */
public class ImageUtils
{
  /**
   * 入力ストリームから画像を取得し、サムネイルを作成して出力ストリームへ書き込みます。アスペクト比は保たれます。
   * 
   * @param is
   *          入力ストリーム
   * @param os
   *          出力ストリーム
   * @param thumbnailWidth
   *          サムネイル画像の幅
   * @param formatName
   *          画像の形式
   * @throws IOException
   *           サムネイル作成に失敗した時
   */
  public static void createThumbnail(InputStream is, OutputStream os, int thumbnailWidth, String formatName)
      throws IOException
  {
    ImageReader reader = getImageReader(is, formatName);
    if (reader == null)
    {
      throw new IOException("failed to get ImageReader");
    }

    try
    {
      // Only the first image (index 0) in the stream is read, so later frames of multi-image formats
      // are ignored.
      int srcWidth = reader.getWidth(0);
      double rate = getRate(srcWidth, thumbnailWidth);

      // サンプリングにより画像を縮小する
      BufferedImage thumbnailImage = getSamplingImage(reader, rate);
      write(thumbnailImage, formatName, os);
    }
    finally
    {
      close(reader);
    }
  }

  /**
   * 入力ストリームから画像を取得し、サムネイルを作成して出力ストリームへ書き込みます。アスペクト比は保たれます。画像は、アフィン変換による縮小で行います。
   * 
   * @param is
   *          入力ストリーム
   * @param os
   *          出力ストリーム
   * @param thumbnailWidth
   *          サムネイル画像の幅
   * @param formatName
   *          画像の形式
   * @throws IOException
   *           サムネイル作成に失敗した時
   */
  public static void createThumbnailAffine(InputStream is, OutputStream os, int thumbnailWidth, String formatName)
      throws IOException
  {
    ImageReader reader = getImageReader(is, formatName);
    if (reader == null)
    {
      throw new IOException("failed to get ImageReader");
    }

    try
    {
      int srcWidth = reader.getWidth(0);
      double rate = getRate(srcWidth, thumbnailWidth);

      // アフィン変換により画像を縮小する
      BufferedImage thumbnailImage = getShrinkImage(reader, rate);
      write(thumbnailImage, formatName, os);
    }
    finally
    {
      close(reader);
    }
  }

  /**
   * ImageIO.write returns false without throwing when no writer exists for formatName, and then
   * nothing is written to os, so that is thrown here.
   */
  private static void write(BufferedImage image, String formatName, OutputStream os) throws IOException
  {
    if (!ImageIO.write(image, formatName, os))
    {
      throw new IOException("no image writer for " + formatName);
    }
  }

  /**
   * Closes the reader's image input stream, and with it any cache file, and disposes the reader.
   * The caller's stream stays open.
   */
  private static void close(ImageReader reader) throws IOException
  {
    ((ImageInputStream) reader.getInput()).close();
    reader.dispose();
  }

  /**
   * アフィン変換による画像の縮小を行います。
   * 
   * @param reader
   *          ImageReaderオブジェクト
   * @param rate
   *          縮小率
   * @return BufferedImageオブジェクト
   * @throws IOException
   */
  public static BufferedImage getShrinkImage(ImageReader reader, double rate) throws IOException
  {
    // サムネイル画像を作成するバッファ
    BufferedImage shrinkImage = null;
    // 元画像バッファ
    BufferedImage srcImage = reader.read(0);

    // 元画像サイズとサムネイルサイズの取得
    int srcWidth = srcImage.getWidth();
    int srcHeight = srcImage.getHeight();
    // Sizes are truncated, so a width of 1000 at rate 0.15 gives 150, and a width of 3 at 0.15
    // gives 0, which is then raised to 1.
    int targetWidth = (int) (srcWidth * rate);
    int targetHeight = (int) (srcHeight * rate);

    // 画像幅や高さが0の時は1とする
    if (targetWidth == 0)
    {
      targetWidth = 1;
    }
    if (targetHeight == 0)
    {
      targetHeight = 1;
    }

    // サムネイル用のバッファのインスタンス化
    if (srcImage.getType() == BufferedImage.TYPE_CUSTOM)
    {
      // A custom type has no constant to build from, so a raster of the source's color model is used.
      ColorModel cm = srcImage.getColorModel();
      shrinkImage = new BufferedImage(cm, cm.createCompatibleWritableRaster(targetWidth, targetHeight),
          cm.isAlphaPremultiplied(), null);
    }
    else
    {
      shrinkImage = new BufferedImage(targetWidth, targetHeight, srcImage.getType());
    }
    // アフィン変換による画像縮小
    AffineTransformOp atOp = new AffineTransformOp(AffineTransform.getScaleInstance(rate, rate), null);
    atOp.filter(srcImage, shrinkImage);
    return shrinkImage;
  }

  /**
   * サンプリングによる画像の縮小を行います。
   * 
   * @param reader
   *          ImageReaderオブジェクト
   * @param rate
   *          縮小率
   * @return BufferedImageオブジェクト
   * @throws IOException
   */
  public static BufferedImage getSamplingImage(ImageReader reader, double rate) throws IOException
  {
    // サンプリングを行う
    // 縮小率の値の逆数でサンプリングする
    int samplingRate = (int) (1 / rate);
    if (samplingRate < 1)
    {
      samplingRate = 1;
    }

    ImageReadParam param = reader.getDefaultReadParam();
    param.setSourceSubsampling(samplingRate, samplingRate, 0, 0);
    // Subsampling happens while decoding, so the full-size image is never held in memory.
    return reader.read(0, param);
  }

  public static ImageReader getImageReader(InputStream is, String formatName)
  {
    ImageInputStream iis = null;
    Iterator<ImageReader> i = null;
    try
    {
      // createImageInputStream can return null for an unsupported source, and
      // getImageReaders(null) then throws IllegalArgumentException.
      iis = ImageIO.createImageInputStream(is);
      i = ImageIO.getImageReaders(iis);
    }
    catch (IOException ioe)
    {
      // No cache file could be made, so the fallback reads the stream through memory and looks
      // the reader up by format name.
      iis = new MemoryCacheImageInputStream(is);
      i = ImageIO.getImageReadersByFormatName(formatName);
    }

    if (i.hasNext())
    {
      ImageReader reader = i.next();
      reader.setInput(iis);
      return reader;
    }
    else
    {
      return null;
    }
  }

  /**
   * 縮小率を返します。
   * 
   * @param srcWidth
   *          縮小元の幅
   * @param destWidth
   *          縮小後の幅
   * @return 縮小率
   */
  public static double getRate(int srcWidth, int destWidth)
  {
    // Returns destWidth/srcWidth, so 800 to 200 gives 0.25, while upscaling is capped at 1.0. A
    // srcWidth of 0 gives Infinity, which is then capped to 1.0.
    double rate = (double) destWidth / srcWidth;
    // 拡大の場合1.0とする
    if (rate > 1.0)
    {
      rate = 1.0;
    }
    return rate;
  }
}
