/*
 * Splits a "label:value" line at ':' into label and value; null leaves both null, and a line
 * without ':' after its first character uses itself for both.
 */
package com.beldatra.util;

public class LabelValue
{
  private String label;

  private String value;

  public LabelValue(String line)
  {
    if (line == null)
    {
      return;
    }

    if (line.indexOf(":") > 0)
    {
      // Only the first two parts are kept, so "a:b:c" gives value "b".
      String[] data = line.split(":");
      label = data[0];
      if (data.length == 1)
      {
        // :がある場合、そして値がない場合、空文字列として取り扱う
        value = "";
      }
      else
      {
        value = data[1];
      }
    }
    else
    {
      label = line;
      value = line;
    }
  }

  public String getLabel()
  {
    return label;
  }

  public String getValue()
  {
    return value;
  }
}
