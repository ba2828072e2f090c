package com.beldatra.util;

import java.util.HashMap;
import java.util.Map;

public class JSONUtils
{
  /**
   * "ラベル:値"を","で区切った文字列をMapとして返します。
   * 
   * @param jsonStr
   *          JSON文字列
   * @return Map
   */
  public static Map toMap(String jsonStr)
  {
    Map<String, String> map = new HashMap<String, String>();

    // Plain split with no quoting, so values that contain "," or ":" are cut apart.
    String[] lines = jsonStr.split(",");
    for (int i = 0; i < lines.length; i++)
    {
      // Blank entries, as in an empty string, are skipped.
      if (lines[i].trim().length() == 0)
      {
        continue;
      }
      String[] array = lines[i].split(":");

      String label = array[0].trim();
      // An entry without ":" or without a value gets an empty value, and a later duplicate label
      // overwrites the earlier one.
      String value = (array.length > 1) ? array[1].trim() : "";
      map.put(label, value);
    }
    return map;
  }
}
