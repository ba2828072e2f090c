/*
 * Exercises ResourceUtils against the real classpath root and, for copying, a JUnit temporary
 * folder. Tests that use the classpath root write under resource-test, and the @After hook deletes
 * that directory. The checks cover how text is stored on disk and read back, what missing files
 * return, how directories and single files are copied, and how jar archives are written and
 * unpacked. The read helper drains and closes each stream the utilities return.
 */
package com.beldatra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceUtilsTest {

	/**
	 * Relative resource name for every classpath-root file, shared with clean() so each test's
	 * leftovers are removed.
	 */
	private static final String BASE = "resource-test";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clean() {
		// Runs even when a test fails, so files from one test never reach the next; readJar
		// refuses to unpack over a root that already exists.
		ResourceUtils.deleteDirectory(BASE);
	}

	/**
	 * Reads the stream to its end in 256-byte chunks and closes it in the finally block, even when
	 * read throws.
	 */
	private static byte[] read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	@Test
	public void filesUnderTheClasspathRootAreWrittenAndRead() throws Exception {
		// The text holds a CRLF line end and non-ASCII characters, so both the encoding and the
		// line-end handling show in the checks below.
		ResourceUtils.writeContent(BASE + "/a/note.txt", "日本語\r\nline");
		File file = ResourceUtils.getFile(BASE + "/a/note.txt");
		// Three getParentFile calls climb from note.txt past a and resource-test, so the file must
		// sit directly under the directory the class loader reports for the empty resource name.
		assertEquals(new File(ResourceUtils.getClassLoader().getResource("").toURI()), file.getParentFile()
				.getParentFile().getParentFile());
		// On disk the bytes are exactly the Windows-31J encoding, CRLF kept and no newline
		// appended.
		assertArrayEquals("日本語\r\nline".getBytes("Windows-31J"), Files.readAllBytes(file.toPath()));
		// readContent, unlike the raw stream readers, turns CRLF into LF and ends every line, the
		// last one included, with a newline.
		assertEquals("日本語\nline\n", ResourceUtils.readContent(BASE + "/a/note.txt"));
		assertTrue(ResourceUtils.isExist(BASE + "/a/note.txt"));
		assertArrayEquals(new String[] { "note.txt" }, ResourceUtils.getChildrenNames(BASE + "/a"));
		assertEquals(file.getAbsolutePath(), ResourceUtils.getPath(BASE + "/a/note.txt"));
		assertArrayEquals("日本語\r\nline".getBytes("Windows-31J"), read(ResourceUtils.getInputStream(BASE
				+ "/a/note.txt")));
		// readContentAsStream yields the raw file bytes, not the normalised text.
		assertArrayEquals(Files.readAllBytes(file.toPath()), read(ResourceUtils.readContentAsStream(BASE
				+ "/a/note.txt")));

		// getWriter and getOutputStream create the missing parent directories b and b/c
		// themselves.
		Writer writer = ResourceUtils.getWriter(BASE + "/b/c/w.txt");
		writer.write("w");
		writer.close();
		OutputStream os = ResourceUtils.getOutputStream(BASE + "/b/o.bin");
		os.write(7);
		os.close();
		// "w" was written with no line end, yet it reads back as "w\n".
		assertEquals("w\n", ResourceUtils.readContent(BASE + "/b/c/w.txt"));

		// removeContent deletes a non-empty tree: here b with c/w.txt and o.bin.
		ResourceUtils.removeContent(BASE + "/b");
		assertFalse(ResourceUtils.isExist(BASE + "/b"));
		ResourceUtils.deleteDirectory(BASE + "/a");
		assertFalse(ResourceUtils.isExist(BASE + "/a"));
	}

	@Test
	public void missingFilesReadAsNullAndCannotBeRemoved() {
		// A missing file gives null from getInputStream and readContent, whereas removeContent and
		// readContentAsStream throw.
		assertNull(ResourceUtils.getInputStream(BASE + "/none.txt"));
		assertNull(ResourceUtils.readContent(BASE + "/none.txt"));
		try {
			ResourceUtils.removeContent(BASE + "/none.txt");
			fail();
		} catch (RuntimeException expected) {
			assertEquals("deleting " + BASE + "/none.txt failed.", expected.getMessage());
		}
		try {
			ResourceUtils.readContentAsStream(BASE + "/none.txt");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void directoriesAreCreatedAndCopied() throws Exception {
		// Source tree: src/g.txt and src/sub/f.txt.
		File src = tmp.newFolder("src");
		File sub = new File(src, "sub");
		assertTrue(ResourceUtils.createDirectory(sub.getPath()));
		// createDirectory answers true both when it creates sub and, through the File overload,
		// when sub already exists.
		assertTrue(ResourceUtils.createDirectory(sub));
		ResourceUtils.writeFile(new File(sub, "f.txt").getPath(), new ByteArrayInputStream("F".getBytes()));
		ResourceUtils.writeFile(new File(src, "g.txt").getPath(), new ByteArrayInputStream("G".getBytes()));

		File dest = new File(tmp.getRoot(), "dest");
		// dest does not exist beforehand; copyDirectory creates it and copies the tree
		// recursively.
		ResourceUtils.copyDirectory(src.getPath(), dest.getPath());
		assertEquals("F", new String(Files.readAllBytes(new File(dest, "sub/f.txt").toPath())));
		assertEquals("G", new String(Files.readAllBytes(new File(dest, "g.txt").toPath())));

		File single = new File(tmp.getRoot(), "single.txt");
		// Given a file source, copyFile treats the destination path as a directory and puts g.txt
		// inside it, so single.txt ends up a directory.
		ResourceUtils.copyFile(new File(src, "g.txt").getPath(), single.getPath());
		assertTrue(single.isDirectory());
		assertTrue(new File(single, "g.txt").isFile());
		try {
			// A plain-file source is reported by copyDirectory as an IOException.
			ResourceUtils.copyDirectory(new File(src, "g.txt").getPath(), dest.getPath());
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void classpathRootWithAPlusSign() throws Exception {
		// The plus sign in the folder name must survive the step that turns the loader's URL back
		// into a file path; form-style URL decoding would read it as a space.
		File classes = tmp.newFolder("a+b", "classes");
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// A loader with no parent and only this folder reports classes as its only root, and the
		// assertion shows that getFile resolves against it.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, null));
		try {
			assertEquals(new File(classes, "x.txt"), ResourceUtils.getFile("x.txt"));
		} finally {
			// Restores the previous loader so later tests on this thread see the normal classpath.
			Thread.currentThread().setContextClassLoader(saved);
		}
	}

	@Test
	public void writeFailuresAreReported() throws Exception {
		// Skipped where /dev/full does not exist; writes to that device fail with a no-space
		// error.
		Assume.assumeTrue(new File("/dev/full").exists());
		File full = ResourceUtils.getFile(BASE + "/full");
		full.getParentFile().mkdirs();
		// The link makes the resource name full point at the device, so writeContent's output goes
		// there.
		Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
		try {
			ResourceUtils.writeContent(BASE + "/full", "lost");
			fail();
		} catch (RuntimeException expected) {
		} finally {
			// Removes the link itself, not the device, so clean() can delete the directory.
			full.delete();
		}

		// Already closed, so writeJar's first write to it fails and must surface as a
		// RuntimeException.
		JarOutputStream closed = new JarOutputStream(new ByteArrayOutputStream());
		closed.close();
		ResourceUtils.writeContent(BASE + "/jarsrc/a.txt", "A");
		try {
			ResourceUtils.writeJar(closed, BASE + "/jarsrc", "", null);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * Builds an in-memory jar of root/a.txt and root/sub/b.txt with an empty entry prefix;
	 * ignorePath names a subpath to leave out, or null for none. The jar is closed here so its
	 * bytes are complete.
	 */
	private byte[] jarOf(String ignorePath) throws IOException {
		ResourceUtils.writeContent(BASE + "/jarsrc/root/a.txt", "A");
		ResourceUtils.writeContent(BASE + "/jarsrc/root/sub/b.txt", "B");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		ResourceUtils.writeJar(jar, BASE + "/jarsrc/root", "", ignorePath);
		jar.close();
		return bytes.toByteArray();
	}

	@Test
	public void jarRoundTrip() throws Exception {
		byte[] jar = jarOf(null);
		// readJar unpacks under out and returns the name of the jar's top directory, here root.
		String root = ResourceUtils.readJar(new JarInputStream(new ByteArrayInputStream(jar)), BASE + "/out");
		assertEquals("root", root);
		assertEquals("A\n", ResourceUtils.readContent(BASE + "/out/root/a.txt"));
		assertEquals("B\n", ResourceUtils.readContent(BASE + "/out/root/sub/b.txt"));
	}

	@Test
	public void ignoredPathIsLeftOutOfTheJar() throws Exception {
		// Ignoring sub drops both the sub/ directory entry and b.txt, leaving two entries.
		JarInputStream in = new JarInputStream(new ByteArrayInputStream(jarOf("sub")));
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			// If fewer than two entries existed, getNextJarEntry would return null early and this
			// line would throw a NullPointerException.
			names[i] = in.getNextJarEntry().getName();
		}
		assertNull(in.getNextJarEntry());
		assertEquals(Arrays.asList("root/", "root/a.txt"), Arrays.asList(names));
	}

	@Test
	public void existingRootIsRefused() throws Exception {
		byte[] jar = jarOf(null);
		// The first unpack creates out/root; the second must refuse because that root now exists.
		ResourceUtils.readJar(new JarInputStream(new ByteArrayInputStream(jar)), BASE + "/out");
		try {
			ResourceUtils.readJar(new JarInputStream(new ByteArrayInputStream(jar)), BASE + "/out");
			fail();
		} catch (IOException expected) {
			// Only the end of the message is fixed; its start depends on the paths.
			assertTrue(expected.getMessage().endsWith("already exists or root directory doesn't exist."));
		}
	}

	@Test
	public void entryOutsideTheTargetIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		// The entry name climbs out of the target directory with "..".
		jar.putNextEntry(new JarEntry("../escaped.txt"));
		jar.write('x');
		jar.close();
		try {
			ResourceUtils.readJar(new JarInputStream(new ByteArrayInputStream(bytes.toByteArray())), BASE + "/out");
			fail();
		} catch (IOException expected) {
			// readJar refuses the entry by its resolved path, and the check below shows nothing
			// was written one level above out.
			assertEquals("../escaped.txt is outside of the target directory.", expected.getMessage());
		}
		assertFalse(ResourceUtils.isExist(BASE + "/escaped.txt"));
	}
}
