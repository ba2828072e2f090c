/*
 * Accepts a file when its counterpart under the destination base is missing or older, matching by
 * path relative to the source base, or by bare file name when no source base is set.
 */
package org.seasar.tuigwaa.maven.plugins.util.filefilter;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * 2つのディレクトリ構造群において、srcの更新ファイルがdestより新しい（以下のいづれか）場合にtrue。
 * 1) 新規ファイル
 * 2) 更新ファイル
 */
public class NewOrLaterFileFilter extends AbstractFileFilter {

  private File destDirBase;

  private File srcDirBase;

  public NewOrLaterFileFilter(File srcDirBase, File destDirBase) {
    this.destDirBase = destDirBase;
    this.srcDirBase = srcDirBase;
  }

  /**
   * 1つのディレクトリ構造において、更新ファイルを取得するために利用する。 srcファイルの更新日付により判断する。
   *
   * @param destDirBase 比較時のベースとなるディレクトリ
   */
  public NewOrLaterFileFilter(File destDirBase) {
    this.destDirBase = destDirBase;
  }

  @Override
  public boolean accept(File file) {
    String relativePath = null;
    // Nested paths are dropped here, so a/x.txt and b/x.txt both map to destDirBase/x.txt.
    if (srcDirBase == null) {
      relativePath = file.getName();
    } else {
      // Both sides use URI strings, so e.g. file:/s/a/b.txt minus file:/s/ leaves a/b.txt.
      String srcUri = file.toURI().toString();
      relativePath = getRelativePath(srcUri, srcDirBase.toURI().toString());
    }

    File target = new File(destDirBase, relativePath);
    if (target.exists()) {
      // Equal timestamps count as not newer, so unchanged files are rejected.
      if (!FileUtils.isFileNewer(file, target)) {
        return false;
      }
    }

    return true;
  }

  private String getRelativePath(String absolutePath, String base) {
    String relativePath = absolutePath.replace(base, "");
    // An unchanged string means the base never occurred in the path.
    if (relativePath.equals(absolutePath)) {
      throw new IllegalArgumentException(base + " must be included in " + absolutePath);
    }
    return relativePath;
  }
}
