/*
 * Tests the string path helpers of PathUtils: joining, parent, resource name, extension, file
 * name, relative and root paths. The cases show slashes trimmed at both ends, extensions taken
 * after the last dot of the last segment, and a relative path cut by prefix length.
 */
package com.beldatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathUtilsTest {

	@Test
	public void pathsAreJoinedAndSplit() {
		assertEquals("a/b", PathUtils.join("/a/", "b"));
		assertEquals("a/b/c", PathUtils.getParentPath("/a/b/c/d"));
		assertEquals("c.txt", PathUtils.getResourceName("/a/b/c.txt"));
		assertEquals("gz", PathUtils.getExtension("x.tar.gz"));
		// Only the text after the last dot is dropped, so two dots leave mydocument.hoge.
		assertEquals("mydocument.hoge", PathUtils.getFileName("/foo/bar/mydocument.hoge.doc"));
		assertEquals("b/c", PathUtils.getRelativePath("/a", "/a/b/c"));
		assertEquals("a", PathUtils.getRootPath("/a/b"));
	}

	@Test
	public void joinTrimsEverySlashOfTheParentOnly() {
		// Only the parent is trimmed to a/b; the child's leading slash stays, which gives the
		// double slash before c.
		assertEquals("a/b//c", PathUtils.join("//a/b//", "/c"));
		// An empty or null parent gives the child alone.
		assertEquals("c", PathUtils.join("", "c"));
		assertEquals("c", PathUtils.join(null, "c"));
	}

	@Test
	public void singleSegmentsAndSlashesAtBothEnds() {
		// After trimming, "a" is a single segment, so it has no parent.
		assertNull(PathUtils.getParentPath("/a/"));
		assertNull(PathUtils.getParentPath(null));
		assertEquals("a", PathUtils.getParentPath("//a/b//"));
		assertEquals("b", PathUtils.getResourceName("/a/b/"));
		assertEquals("name", PathUtils.getResourceName("name"));
		// Trimming "///" leaves an empty string, so the name is empty.
		assertEquals("", PathUtils.getResourceName("///"));
	}

	@Test
	public void extensionAndFileNameUseTheLastDot() {
		assertEquals("", PathUtils.getExtension("file."));
		assertEquals("", PathUtils.getExtension("file"));
		// The last dot is the first character, so the file name before it is empty.
		assertEquals("", PathUtils.getFileName(".bashrc"));
		assertEquals("file", PathUtils.getFileName("/dir/file"));
	}

	@Test
	public void relativeAndRootPathsPopLeadingSlashes() {
		// the prefix is cut by length only
		assertEquals("b/c", PathUtils.getRelativePath("/a", "/ab/c"));
		// "//a" is three characters long, so "a//b" cut after three characters gives "b".
		assertEquals("b", PathUtils.getRelativePath("//a", "a//b"));
		// When the root is longer than the path, the path comes back with its leading slash
		// removed.
		assertEquals("a", PathUtils.getRelativePath("/a/b", "/a"));
		assertEquals("a", PathUtils.getRootPath("///a"));
		assertEquals("", PathUtils.getRootPath("/"));
	}

	@Test
	public void rootItselfAndDotsInFolders() {
		assertEquals("", PathUtils.getRelativePath("/a/b", "/a/b"));
		// The dot lies in a folder name, and the last segment "file" has none, so the extension is
		// empty.
		assertEquals("", PathUtils.getExtension("/dir.v2/file"));
	}
}
