package com.beldatra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Character and query string helpers.
 */
public class CharUtil
{
  /**
   * Only static helpers, so no instances are made.
   */
  private CharUtil()
  {

  }

  /**
   * Removes every leading and trailing occurrence of c, so "//a/b/" gives "a/b" for '/'.
   */
  public static String chartrim(String str, char c)
  {
    return StringUtils.strip(str, String.valueOf(c));
  }

  /**
   * Removes the leading occurrences of c, so ".pdf" gives "pdf" for '.'.
   */
  public static String charpop(String str, char c)
  {
    return StringUtils.stripStart(str, String.valueOf(c));
  }

  /**
   * Encodes a string for a URL query in UTF-8.
   */
  public static String urlEncode(String str)
  {
    try
    {
      // Form encoding, so a space becomes "+" and non-ASCII characters become UTF-8 percent
      // escapes.
      return URLEncoder.encode(str, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is always supported by the platform, so this is not expected to run.
      throw new RuntimeException(e);
    }
  }

  /**
   * Joins the entries as key=value pairs separated by "&", both sides URL-encoded.
   */
  public static String createQuery(Map params)
  {
    StringBuilder query = new StringBuilder();
    // Pairs follow the map's iteration order, and an empty map gives "". Keys and values must be
    // non-null Strings.
    for (Iterator i = params.keySet().iterator(); i.hasNext();)
    {
      String key = (String) i.next();
      if (query.length() > 0)
      {
        query.append("&");
      }
      query.append(urlEncode(key)).append("=").append(urlEncode((String) params.get(key)));
    }
    return query.toString();
  }
}
