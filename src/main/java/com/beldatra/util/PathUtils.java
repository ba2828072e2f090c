/*
 * String helpers for '/'-separated paths: joining, parent path, last segment, extension, base
 * name, relative path and first segment. Most of them first pass the path through
 * CharUtil.chartrim or CharUtil.charpop with '/'. getFileName builds on getResourceName.
 */
package com.beldatra.util;

public class PathUtils
{
  public static final String PATH_SEPARATOR = "/";

  private PathUtils()
  {

  }

  /**
   * 親パスと子パスを結合します。
   * 
   * @param parent
   *          親パス
   * @param child
   *          子パス
   * @return 親パスと子パスを"/"で連結したパス
   */
  public static final String join(String parent, String child)
  {
    // An empty or null parent returns child unchanged, even when child is null.
    if (parent == null || parent.length() == 0)
    {
      return child;
    }
    return CharUtil.chartrim(parent, '/') + PATH_SEPARATOR + child;
  }

  /**
   * 親パスを取得します。
   * 
   * @return 親パス
   */
  public static final String getParentPath(String path)
  {
    if (path == null)
    {
      return null;
    }

    // "/"で始まる場合は取り除く
    path = CharUtil.chartrim(path, '/');
    int index = path.lastIndexOf(PATH_SEPARATOR);
    // No '/' gives -1 and a '/' only at index 0 gives 0, so both return null; "a" has no parent
    // here.
    if (index < 1)
    {
      return null;
    }
    return path.substring(0, index);
  }

  /**
   * リソース名を取得します。
   * 
   * @return リソース名
   */
  public static String getResourceName(String path)
  {
    if (path == null)
    {
      return null;
    }
    path = CharUtil.chartrim(path, '/');

    int index = path.lastIndexOf('/');
    if (index == -1)
    {
      return path;
    }
    return path.substring(index + 1);
  }

  /**
   * リソース名の拡張子を取得します。
   * 
   * @return 拡張子。ない場合は空文字列
   */
  public static String getExtension(String path)
  {
    if (path == null)
    {
      return null;
    }
    int index = path.lastIndexOf('.');

    // '.'はない場合、もしくは'.'はパスの末尾にある場合、もしくは'.'はディレクトリ名にある場合
    if (index == -1 || index == path.length() - 1 || index < path.lastIndexOf('/'))
    {
      return "";
    }
    return path.substring(index + 1);
  }

  /**
   * 拡張子を除いたリソース名を取得します。<br>
   * /foo/bar/mydocument.hoge.docの場合、mydocument.hogeを返します。
   * 
   * @return 拡張子を除いたリソース名
   */
  public static String getFileName(String path)
  {
    if (path == null)
    {
      return path;
    }

    String resourceName = getResourceName(path);

    // Only the last dot splits, so "a.b.doc" gives "a.b"; a resource name such as ".profile" has
    // its dot at 0 and gives "".
    int index = resourceName.lastIndexOf('.');
    if (index >= 0)
    {
      return resourceName.substring(0, index);
    }

    return resourceName;
  }

  /**
   * ルートパスからはじまる相対パスの取得を行います。
   * 
   * @param rootPath
   *          ルートパス
   * @param path
   *          判定対象のパス
   * @return rootPathからの相対パス
   */
  public static String getRelativePath(String rootPath, String path)
  {
    rootPath = CharUtil.charpop(rootPath, '/');
    path = CharUtil.charpop(path, '/');

    // The first rootPath.length() characters are dropped by length alone; a path shorter than the
    // root comes back unchanged apart from charpop.
    if (path.length() >= rootPath.length())
    {
      path = path.substring(rootPath.length());
      path = CharUtil.charpop(path, '/');
      return path;
    }

    return path;
  }

  /**
   * パスの先頭から連続する"/"以外の文字列を取得します。<br>
   * 
   * @param path
   *          文字列
   * @return パスの先頭から連続する"/"以外の文字列
   */
  public static String getRootPath(String path)
  {
    path = CharUtil.charpop(path, '/');
    String[] buf = path.split(PathUtils.PATH_SEPARATOR);
    // split on "/" of an empty string yields one empty element, so "" gives "".
    return buf[0];
  }
}
