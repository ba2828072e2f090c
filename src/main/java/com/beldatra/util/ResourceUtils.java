/*
 * File helpers that resolve most String paths through getFile against the directory of the context
 * class loader's root resource, then read, write, list, copy and delete files there, and pack
 * directories into or unpack them from JAR streams. getOutputStream creates missing parent
 * directories before opening a file, and text is read and written as Windows-31J. Errors are in
 * places rethrown as RuntimeException, in places logged, and some methods return null instead.
 */
package com.beldatra.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceUtils
{
  private static Log log = LogFactory.getLog(ResourceUtils.class);

  /**
   * 指定したディレクトリをJARに書き込みます。 ignorePath引数に指定した値を含んだパスは除外します。
   * 
   * @param jOutput
   *          JarOutputStreamオブジェクト
   * @param directory
   *          パス
   * @param prefix
   *          Jar内での親ディレクトリの名前
   * @param ignorePath
   *          除外したいパス
   */
  public final static void writeJar(JarOutputStream jOutput, String directory, String prefix, String ignorePath)
  {
    // The directory is resolved under the class path root; prefix is the parent name it gets
    // inside the JAR.
    File file = ResourceUtils.getFile(directory);
    addFile(jOutput, file, prefix, ignorePath);
  }

  /**
   * JARファイルを読み込み、指定のディレクトリに展開します。
   * 
   * @param jinput
   *          JarInputStreamオブジェクト
   * @param directory
   *          対象を保存するディレクトリ
   * @return Jarのルートディレクトリ名
   * @throws IOException
   */
  public final static String readJar(JarInputStream jinput, String directory) throws IOException
  {
    String rootDirectory = null;
    // baseDir is the target directory, or the class path root when directory is null, and bounds
    // every entry below.
    File baseDir = ResourceUtils.getFile(directory == null ? "" : directory);

    JarEntry entry;
    while ((entry = jinput.getNextJarEntry()) != null)
    {
      // JarEntryにはディレクトリ情報も含まれているので結合が必要
      String path = PathUtils.join(directory, entry.getName());

      // Compared in canonical form, so names with "../" or links that resolve outside baseDir
      // throw before anything is written; the check runs on every entry.
      if (!isInsideDirectory(baseDir, ResourceUtils.getFile(path)))
      {
        throw new IOException(entry.getName() + " is outside of the target directory.");
      }

      // Only the first entry sets the root name and is tested for existence, so unpacking onto an
      // existing root aborts before any write.
      if (rootDirectory == null)
      {
        // ルートディレクトリの名前を取得
        rootDirectory = PathUtils.getRootPath(entry.getName());

        // ルートディレクトリがすでに存在している場所にはエントリ追加しない
        if (ResourceUtils.isExist(path))
        {
          // フルパスで例外を出す
          throw new IOException(path + " already exists or root directory doesn't exist.");
        }
      }

      if (entry.isDirectory())
      {
        File savePath = ResourceUtils.getFile(path);
        // mkdir creates one level only; file entries do not rely on it, since getOutputStream
        // creates missing parents.
        savePath.mkdir();
      }
      else
      {
        int length = 0;
        int bufsize = 1024;
        byte[] buf = new byte[bufsize];
        OutputStream fos = ResourceUtils.getOutputStream(path);
        try
        {
          while (jinput.available() > 0 && ((length = jinput.read(buf, 0, bufsize)) != -1))
          {
            fos.write(buf, 0, length);
          }
          // Closed explicitly so a failing close throws; closeQuietly covers the path where
          // writing threw first.
          fos.close();
        }
        finally
        {
          IOUtils.closeQuietly(fos);
        }
      }
    }
    return rootDirectory;
  }

  private static boolean isInsideDirectory(File base, File target) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // The trailing separator stops "/base2" from matching base "/base"; the target equal to the
    // base itself is accepted.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  public final static void deleteDirectory(String path)
  {
    File file = getFile(path);
    deleteDirectory(file);
  }

  public final static void deleteDirectory(File file)
  {
    try
    {
      // A missing directory is a no-op, and an IOException from the delete is only logged.
      if (file.exists())
      {
        FileUtils.deleteDirectory(file);
      }
    }
    catch (IOException ioe)
    {
      log.error(ioe.getMessage());
    }
  }

  public final static String[] getChildrenNames(String path)
  {
    File file = getFile(path);
    // File.list returns null when the path is not a directory.
    return file.list();
  }

  public static Writer getWriter(String path)
  {
    try
    {
      // Opening failures surface as a RuntimeException from getOutputStream; null is returned only
      // when the charset is unsupported.
      return new OutputStreamWriter(getOutputStream(path), "Windows-31J");
    }
    catch (UnsupportedEncodingException e)
    {
      return null;
    }
  }

  public static InputStream getInputStream(String path)
  {
    File file = getFile(path);
    InputStream stream = null;
    try
    {
      // A missing or unopenable file leaves stream null, so callers get null rather than an
      // exception.
      stream = new FileInputStream(file);
    }
    catch (FileNotFoundException e)
    {
    }
    return stream;
  }

  public static boolean isExist(String path)
  {
    return getFile(path).exists();
  }

  public static OutputStream getOutputStream(String path)
  {
    File file = getFile(path);
    return getOutputStream(file);
  }

  public static OutputStream getOutputStream(File file)
  {
    // Parents are created before opening; FileOutputStream then truncates an existing file.
    checkNewParent(file);
    OutputStream os = null;
    try
    {
      os = new FileOutputStream(file);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    return os;
  }

  public static void checkNewParent(File file)
  {
    File parent = file.getParentFile();
    if (parent.exists())
    {
      return;
    }
    // Climbs until an existing ancestor is found, then creates each missing directory on the way
    // back down, outermost first.
    checkNewParent(parent);
    parent.mkdir();
  }

  public static String getPath(String path)
  {
    if (path == null)
    {
      return null;
    }

    URL url = null;
    try
    {
      // The File to URI to URL round trip plus getFileName gives the absolute, percent-decoded
      // path of the resolved file.
      URI uri = getFile(path).toURI();
      url = uri.toURL();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    return getFileName(url);
  }

  public static File getFile(String path)
  {
    URL url = getClassLoader().getResource("");
    // File collapses the doubled separator when the root URL already ends with '/'; an empty path
    // resolves to the root directory itself.
    return new File(getFileName(url) + File.separator + path);
  }

  public static InputStream getResourceAsStream(String path)
  {
    return getClassLoader().getResourceAsStream(path);
  }

  public static ClassLoader getClassLoader()
  {
    return Thread.currentThread().getContextClassLoader();
  }

  public static String getFileName(URL url)
  {
    String s = url.getFile();

    try
    {
      // The URL file part is percent-decoded so that spaces and non-ASCII directory names resolve.
      // A "+" is a plus sign in a path, not a space, so it is kept as one.
      return URLDecoder.decode(s.replace("+", "%2B"), "UTF8");
    }
    catch (UnsupportedEncodingException ex)
    {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
  }

  /**
   * 内容を指定のファイルに書き込みます。
   * 
   * @param path
   * @param content
   */
  public static void writeContent(String path, String content)
  {
    BufferedWriter writer = null;

    try
    {
      writer = new BufferedWriter(getWriter(path));
      writer.write(content);
      // Flushed here so that a failed write throws instead of being lost in closeQuietly.
      writer.flush();
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally
    {
      IOUtils.closeQuietly(writer);
    }
  }

  public static String readContent(String path)
  {
    File file = getFile(path);

    return readContent(file);
  }

  public static InputStream readContentAsStream(String path)
  {
    File file = getFile(path);
    InputStream is = null;

    try
    {
      is = new FileInputStream(file);
    }
    catch (IOException ioe)
    {
      // Unlike getInputStream, a missing file here becomes a RuntimeException.
      throw new RuntimeException(ioe);
    }

    return is;
  }

  /**
   * ファイルからコンテンツを読み込みます。
   * 
   * @param file
   *          ファイル
   * @return コンテンツ
   */
  public static String readContent(File file)
  {
    StringBuffer buf = new StringBuffer();

    if (!file.exists())
    {
      // A missing file gives null, while an empty existing file gives "".
      return null;
    }
    
    BufferedReader reader = null;
    
    try
    {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-31J"));
      String line = null;
      while ((line = reader.readLine()) != null)
      {
        buf.append(line);
        // Every line, the last one too, gets "\n", so "\r\n" line ends become "\n" and a final
        // newline is added when the file lacks one.
        buf.append("\n");
      }
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally
    {
      IOUtils.closeQuietly(reader);
    }
    return buf.toString();
  }

  /**
   * 指定したパスをディレクトリもファイルも含めて削除します。
   * 
   * @param path
   */
  public static void removeContent(String path)
  {
    boolean success = true;
    File file = getFile(path);
    if (file.isDirectory())
    {
      // 対象がディレクトリの場合、まず再帰的に削除
      String[] names = file.list();
      // Children go first because File.delete fails on a non-empty directory; the first failed
      // delete throws and stops the walk.
      for (int i = 0; i < names.length; i++)
      {
        // Child paths are joined as strings and resolved again through getFile in the recursive
        // call.
        String childpath = PathUtils.join(path, names[i]);
        removeContent(childpath);
      }
    }
    success = file.delete();

    if (!success)
    {
      throw new RuntimeException("deleting " + path + " failed.");
    }
  }

  /**
   * 指定された名前のディレクトリへアクセスできるFileオブジェクトを返します。
   * 
   * @param name
   *          ディレクトリ名
   * @return <code>name</code>をディレクトリ名に持つFileオブジェクト。見つからない場合はnull
   */
  public final static File getUpwardFileByName(String name)
  {
    // Starts at the class path root, which itself can match, and climbs parents until a directory
    // of that name or the filesystem root.
    File file = ResourceUtils.getFile("");

    // nameがディレクトリ名にマッチしない場合は上方向にwhileループをかける
    while (!file.getName().equals(name))
    {
      file = file.getParentFile();
      // nameが上位ディレクトリにも存在しない場合は最上位の'/'ルート・ディレクトリまで到達してこの値がnullになる
      if (file == null)
      {
        break;
      }
    }

    return file;
  }
  
  /**
   * 指定されたパスでディレクトリを生成して、作成できたかをbooleanで返します。
   * 途中のディレクトリが存在しない場合も、ディレクトリを作成(mkdirs)します。
   * @param filepath 作成するディレクトリのパス
   * @return ディレクトリが作成できた場合または既に存在する場合はtrue、それ以外の場合はfalse
   */
  public static boolean createDirectory(String filepath)
  {
    return createDirectory(new File(filepath));
  }

  /**
   * 指定されたパスでディレクトリを生成して、作成できたかをbooleanで返します。
   * 途中のディレクトリが存在しない場合も、ディレクトリを作成(mkdirs)します
   * @param file 作成するディレクトリを表現するFileクラスのインスタンス
   * @return ディレクトリが作成できた場合または既に存在する場合はtrue、それ以外の場合はfalse
   */
  public static boolean createDirectory(File file)
  {
    boolean flag = true;

    // An existing path returns true even when it is a plain file; mkdirs also creates missing
    // intermediate directories.
    if(!file.exists()){
      flag = file.mkdirs();
    }
    return flag;
  }

  public static void copyDirectory(String srcDirectoryPath, String destDirectoryPath) throws IOException
  {
    File src = new File(srcDirectoryPath);
    if (!src.isDirectory())
    {
      throw new IOException(srcDirectoryPath + " should be directory");
    }

    File[] children = src.listFiles();
    for (int i = 0; i < children.length; i++)
    {
      // Each child is copied into destDirectoryPath itself, so the contents of src land in dest
      // rather than src as a subdirectory.
      copyFile(children[i].getPath(), destDirectoryPath);
    }
  }

  public static void copyFile(String srcpath, String destpath) throws IOException
  {
    File src = new File(srcpath);
    File dest = new File(destpath);

    if (!src.exists())
    {
      // A missing source is ignored without error.
      return;
    }

    // コピー先のディレクトリが存在するか一度確認
    if (!dest.exists())
    {
      // 存在しないのならディレクトリ作成
      createDirectory(dest);
    }

    // コピー元がディレクトリか判定
    if (src.isDirectory())
    {
      // ディレクトリの場合、再帰的にコピー

      // 子ディレクトリリストの取得
      File children[] = src.listFiles();

      // コピー先ディレクトリをフルパスで指定して、コピーする
      String newdest = destpath + "/" + src.getName();

      for (int i = 0; i < children.length; i++)
      {
        copyFile(children[i].getPath(), newdest);
      }
    }
    else
    {
      // ファイルの場合、そのままコピー
      if (dest.isDirectory())
      {
        // destが存在するディレクトリの場合はコピー先がディレクトリ＋元のファイル名となる
        FileUtils.copyFileToDirectory(src, dest);
      }
      else
      {
        // destがファイル名の場合は上書きコピーとなる
        FileUtils.copyFile(src, dest);
      }
    }
  }

  /**
   * InputStreamで渡されたファイルを指定したパスに保存します。
   * @param outputPath 保存するパス
   * @param is ファイルを読み込むインプットストリーム
   */
  public static void writeFile(String outputPath, InputStream is) throws IOException
  {
    FileOutputStream fos = null;
    try
    {
      // append false truncates an existing file; the caller keeps ownership of is, which is not
      // closed here.
      fos = new FileOutputStream(outputPath, false);
      byte[] buf = new byte[8 * 1024];
      for (;;)
      {
        int length = is.read(buf);
        if (length == -1)
        {
          break;
        }
        fos.write(buf, 0, length);
      }
      fos.flush();
      // Closed explicitly so a close error is logged and rethrown; closeQuietly in finally covers
      // earlier failures.
      fos.close();
    }
    catch (FileNotFoundException fnfe)
    {
      log.error("couldn't open file " + outputPath + " : " + fnfe.getMessage());
      throw fnfe;
    }
    catch (IOException ioe)
    {
      log.error(ioe.getMessage());
      throw ioe;
    }
    finally
    {
      IOUtils.closeQuietly(fos);
    }
  }

  private final static void addFile(JarOutputStream jOutput, File file, String prefix, String ignorePath)
  {
    prefix = CharUtil.chartrim(prefix, '/');
    // The JAR path is prefix/name, or just the name at top level; directories get a trailing "/"
    // because ZIP marks directory entries that way.
    String path = "".equals(prefix) ? file.getName() : new StringBuilder(prefix).append("/").append(file.getName())
        .toString();

    if (file.isDirectory())
    {
      path = path + "/";
    }

    // ignorePath引数に指定しているパスを含んだ場合は除外
    if (ignorePath != null && path.indexOf(ignorePath) != -1)
    {
      return;
    }

    InputStream is = null;
    try
    {
      // A directory's entry is written before its children, which are added with the directory's
      // path as their prefix.
      jOutput.putNextEntry(new ZipEntry(path));
      if (file.isDirectory())
      {
        File files[] = file.listFiles();
        for (int i = 0; i < files.length; i++)
        {
          addFile(jOutput, files[i], path, ignorePath);
        }
      }
      else
      {
        is = new FileInputStream(file);

        int length = 0;
        int bufsize = 1024;
        byte[] buf = new byte[bufsize];
        while ((length = is.read(buf, 0, bufsize)) != -1)
        {
          jOutput.write(buf, 0, length);
        }
        is.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // The RuntimeException passes up through every recursive addFile call to the writeJar
      // caller.
      throw new RuntimeException(e);
    }
    finally
    {
      IOUtils.closeQuietly(is);
    }
  }
}
