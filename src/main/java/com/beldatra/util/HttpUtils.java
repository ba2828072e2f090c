/*
 * Sends servlet download responses: setResponseHeader sets the content type and, when a file name
 * is given, a Content-Disposition attachment header, and write then puts the bytes on the
 * response. ASCII names go into the header as they are. Other names are URL-encoded as UTF-8 when
 * the User-Agent contains "MSIE", and otherwise use the filename*= form with charset and language
 * taken from Accept-Charset and Accept-Language. The class also sets no-cache headers, finds the
 * directory holding WEB-INF, and fetches http or https URLs into a local file.
 */
package com.beldatra.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpUtils
{
  private static final String REQUEST_HEADER_USERAGENT = "User-Agent";

  private static final String REQUEST_HEADER_ACCEPTLANGUAGE = "accept-language";

  private static final String REQUEST_HEADER_ACCEPTCHARSET = "accept-charset";

  private static final String RESPONSE_HEADER_CONTENT_DISPOSITION_ATTACHPREFIX = "attachment;filename";

  private static final String RESPONSE_HEADER_CONTENT_DISPOSITION = "Content-Disposition";

  private static final String RESPONSE_HEADER_PRAGMA = "Pragma";

  private static final String RESPONSE_HEADER_CACHE_CONTROL = "Cache-Control";

  private static final String RESPONSE_HEADER_VALUE_NOCACHE = "no-cache";

  /**
   * Substrings looked for in the User-Agent header, case-sensitively; one match is enough to mark
   * the browser as IE-compatible.
   */
  private static final String[] USERAGENT_IECOMPATIBLES = { "MSIE" };

  private static Log log = LogFactory.getLog(HttpUtils.class);

  public static final void write(HttpServletRequest request, HttpServletResponse response, String contentType,
      byte[] bytes, String fileName)
  {
    // Headers go first: once doWrite has written to and closed the output stream the response is
    // committed, and headers set after that no longer reach the client.
    setResponseHeader(request, response, contentType, fileName);
    doWrite(response, bytes);
  }

  public static final void write(HttpServletRequest request, HttpServletResponse response, String contentType,
      byte[] bytes)
  {
    // A null file name means no Content-Disposition header is set, only the content type.
    write(request, response, contentType, bytes, null);
  }

  public static final void setResponseHeader(HttpServletRequest request, HttpServletResponse response,
      String contentType)
  {
    setResponseHeader(request, response, contentType, null);
  }

  public static final void setResponseHeader(HttpServletRequest request, HttpServletResponse response,
      String contentType, String fileName)
  {
    response.setContentType(contentType);

    if (fileName != null)
    {
      // 添付ファイルの場合かつファイル名あり
      String extension = PathUtils.getExtension(fileName);
      // The extension is read before the name is cut down, because getFileName drops both the
      // directories and the last extension; it is re-appended after the name is encoded, so its
      // dot is never percent-encoded.
      fileName = PathUtils.getFileName(fileName);
      String value = HttpUtils.getContentDispositionHeaderValue(request, fileName, extension);
      response.setHeader(RESPONSE_HEADER_CONTENT_DISPOSITION, value);
    }
  }

  public static final void setNocacheResponseHeader(HttpServletResponse response)
  {
    response.setHeader(RESPONSE_HEADER_PRAGMA, RESPONSE_HEADER_VALUE_NOCACHE);
    response.setHeader(RESPONSE_HEADER_CACHE_CONTROL, RESPONSE_HEADER_VALUE_NOCACHE);
  }

  /**
   * ダウンロードファイル名を含むContent-Dispositionヘッダの値を作成します。
   * ASCII文字以外を含むファイル名はエンコードします。
   * 
   * @param request
   *          HttpServletRequestオブジェクト
   * @param filename
   *          ファイル名
   * @param extension
   *          拡張子
   * @return Content-Dispositionヘッダの値
   */
  public static String getContentDispositionHeaderValue(HttpServletRequest request, String filename, String extension)
  {
    StringBuffer buf = new StringBuffer();
    // Each branch below completes this prefix with "=" or "*=", giving "attachment;filename=..."
    // or "attachment;filename*=charset'lang'...", and the extension is added after either form.
    buf.append(RESPONSE_HEADER_CONTENT_DISPOSITION_ATTACHPREFIX);

    if (isAsciiFilename(filename))
    {
      buf.append("=");
      buf.append(filename);
    }
    else if (isIECompatibleBrowser(request))
    {
      // IE互換ブラウザの場合、すべてUTF-8としてエンコードします。言語はN/Aとします。
      buf.append("=");
      // URLEncoder uses form encoding, so a space in the name comes out as "+" rather than "%20".
      buf.append(encodeFileName(filename, "UTF-8"));
    }
    else
    {
      // 上記の条件以外の場合、リクエストから得たエンコードでエンコードし、言語も設定します。
      String enc = getEncoding(request);
      String lang = getAcceptLanguage(request);

      buf.append("*=");
      // The same charset labels the value and encodes the name; for Accept-Charset
      // "Shift_JIS,utf-8;q=0.7" the value starts "attachment;filename*=Shift_JIS'" and the
      // language follows.
      buf.append(enc);
      // With no Accept-Language the language part is left empty between its quotes, as in
      // UTF-8''%E3%81%82.
      if (lang != null)
      {
        buf.append("'" + lang + "'");
      }
      else
      {
        buf.append("''");
      }
      buf.append(encodeFileName(filename, enc));
    }

    // PathUtils.getExtension returns "" when there is none, so then no dot is added; otherwise the
    // extension goes through CharUtil.charpop with '.' before one dot is prefixed.
    if (extension != null && extension.length() > 0)
    {
      extension = CharUtil.charpop(extension, '.');
      buf.append("." + extension);
    }

    String headerValue = buf.toString();
    log.info("attachment header value : " + headerValue);

    return headerValue;
  }

  public static String getLocalContextPath()
  {
    // Stays null when no directory named WEB-INF is found above the class path root; otherwise it
    // becomes the path of the directory containing WEB-INF.
    String ctxRoot = null;
    File webinf = ResourceUtils.getUpwardFileByName("WEB-INF");

    if (webinf != null)
    {
      ctxRoot = webinf.getParentFile().getPath();
    }

    return ctxRoot;
  }

  public static File downloadFile(URL url) throws IOException
  {
    String protocol = url.getProtocol();

    // Only http and https URLs are fetched; any other protocol returns null without opening a
    // connection.
    if ("http".equals(protocol) || "https".equals(protocol))
    {
      // The body always goes to the relative path "tmp.gif" in the working directory, which
      // writeFile truncates, so each call replaces the previous download.
      String outputPath = "tmp.gif";

      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      InputStream is = null;
      try
      {
        con.setRequestMethod("GET");
        is = con.getInputStream();
        ResourceUtils.writeFile(outputPath, is);
      }
      finally
      {
        // Runs even when getInputStream or writeFile throws, so the stream is closed and the
        // connection released before the IOException reaches the caller.
        IOUtils.closeQuietly(is);
        con.disconnect();
      }
      return new File(outputPath);
    }

    return null;
  }

  /**
   * 文字列にASCII文字以外が含まれるかどうかをチェックします。
   * 
   * @param filename
   *          ファイル名
   * @return ASCII文字のみ：<code>true</code>、否： <code>false</code>
   */
  private static boolean isAsciiFilename(String filename)
  {
    boolean flag = true;

    char[] names = filename.toCharArray();
    for (int i = 0; i < names.length; i++)
    {
      if (names[i] > 127)
      {
        flag = false;
        break;
      }
    }
    return flag;
  }

  /**
   * User-Agentヘッダの値から、IE互換のブラウザを判定し、その結果を返します。
   * 
   * @param request
   *          HttpServletRequestオブジェクト
   * @return IE互換の場合は<code>true</code>, 否の場合は<code>false</code>
   */
  private static boolean isIECompatibleBrowser(HttpServletRequest request)
  {
    boolean flag = false;

    // A request without a User-Agent header counts as not IE-compatible.
    String userAgent = request.getHeader(REQUEST_HEADER_USERAGENT);
    if (userAgent != null)
    {
      for (int i = 0; i < USERAGENT_IECOMPATIBLES.length; i++)
      {
        if (userAgent.indexOf(USERAGENT_IECOMPATIBLES[i]) != -1)
        {
          flag = true;
          break;
        }
      }
    }
    return flag;
  }

  /**
   * ブラウザが認識できる文字エンコードを取得します。
   * 
   * @param request
   *          HttpServletRequestオブジェクト
   * @return ブラウザが認識できる文字エンコード
   */
  private static String getEncoding(HttpServletRequest request)
  {
    // The request encoding is only the fallback. When Accept-Charset is present, its first entry
    // wins without its ";q=" suffix.
    String enc = request.getCharacterEncoding();

    String acceptenc = request.getHeader(REQUEST_HEADER_ACCEPTCHARSET);
    if (acceptenc != null)
    {
      int idx = acceptenc.indexOf(",");
      if (idx != -1)
      {
        enc = acceptenc.substring(0, idx);
      }
      else
      {
        enc = acceptenc;
      }
      enc = StringUtils.substringBefore(enc, ";").trim();
    }
    else
    {
      log.warn("unknown type of charset " + request.getHeader(REQUEST_HEADER_USERAGENT));
    }

    // UTF-8 when both the request encoding and Accept-Charset are missing.
    if (enc == null)
    {
      enc = "UTF-8";
    }
    return enc;
  }

  /**
   * ブラウザから送信されたリクエストのacceptLanguageヘッダから言語情報を抽出します。
   * 
   * @param request
   *          HttpServletRequestオブジェクト
   * @return Locale文字列
   */
  private static String getAcceptLanguage(HttpServletRequest request)
  {
    // Stays null when the header is absent, which makes the caller write an empty language part.
    String lang = null;
    String acceptlang = request.getHeader(REQUEST_HEADER_ACCEPTLANGUAGE);

    if (acceptlang != null)
    {
      // As with the charset, only the first language is used, without its quality suffix, as in
      // "ja,en;q=0.8" giving "ja".
      int idx = acceptlang.indexOf(",");
      if (idx != -1)
      {
        lang = acceptlang.substring(0, idx);
      }
      else
      {
        lang = acceptlang;
      }
      lang = StringUtils.substringBefore(lang, ";").trim();
    }
    return lang;
  }

  /**
   * Encodes with the given charset; when Java does not support that charset, the error is logged
   * and the name is returned unencoded.
   */
  private static String encodeFileName(String fileName, String encode)
  {
    String encodeName = null;

    try
    {
      encodeName = URLEncoder.encode(fileName, encode);
    }
    catch (UnsupportedEncodingException uee)
    {
      log.error("encoding filename " + fileName + " with encode " + encode);
    }

    return (encodeName == null) ? fileName : encodeName;
  }

  /**
   * An IOException from getting or writing the stream is logged, not thrown, so the caller cannot
   * see a failed write; the stream is closed in every case.
   */
  private static void doWrite(HttpServletResponse response, byte[] b)
  {
    OutputStream os = null;
    try
    {
      os = response.getOutputStream();
      os.write(b);
    }
    catch (IOException ioe)
    {
      log.error("getOutputStream failed");
    }
    finally
    {
      IOUtils.closeQuietly(os);
    }
  }
}
