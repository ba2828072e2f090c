/*
 * Tests NewOrLaterFileFilter on trees that the file helper builds under a temporary folder. Given
 * a source and a destination root, the filter accepts a file whose counterpart under the
 * destination is missing or older. Given one base, it compares by file name with the top level of
 * that base. A file outside the source root raises IllegalArgumentException.
 */
package org.seasar.tuigwaa.maven.plugins.util.filefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewOrLaterFileFilterTest {

	private static final long OLD = 1000000000000L;

	private static final long NEW = OLD + 60000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String path, String content, long modified) throws IOException {
		File file = new File(tmp.getRoot(), path);
		FileUtils.writeStringToFile(file, content, "UTF-8");
		// The time is set after writing, because the write itself stamps the current time.
		file.setLastModified(modified);
		return file;
	}

	@Test
	public void twoTreesListNewAndNewerFiles() throws Exception {
		file("src/added.txt", "a", OLD);
		file("src/sub/changed.txt", "b", NEW);
		file("dest/sub/changed.txt", "b0", OLD);
		file("src/sub/stale.txt", "c", OLD);
		// Here the destination copy is newer, so stale.txt is skipped; same.txt has equal times
		// and is skipped too.
		file("dest/sub/stale.txt", "c1", NEW);
		file("src/sub/same.txt", "d", OLD);
		file("dest/sub/same.txt", "d", OLD);
		File src = new File(tmp.getRoot(), "src");

		Set<String> listed = new TreeSet<String>();
		// The filter applies to files; TrueFileFilter makes the listing descend into every
		// subdirectory.
		for (File f : FileUtils.listFiles(src, new NewOrLaterFileFilter(src, new File(tmp.getRoot(), "dest")),
				TrueFileFilter.INSTANCE)) {
			listed.add(f.getName());
		}
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("added.txt", "changed.txt")), listed);
	}

	@Test
	public void oneTreeCopiesByFileName() throws Exception {
		file("work/new.txt", "n", NEW);
		file("work/old.txt", "o", OLD);
		file("backup/new.txt", "n0", OLD);
		file("backup/old.txt", "o1", NEW);
		File backup = new File(tmp.getRoot(), "backup");

		// Only accepted files are copied, so new.txt is overwritten and old.txt keeps its newer
		// backup.
		FileUtils.copyDirectory(new File(tmp.getRoot(), "work"), backup, new NewOrLaterFileFilter(backup));
		assertEquals("n", FileUtils.readFileToString(new File(backup, "new.txt"), "UTF-8"));
		assertEquals("o1", FileUtils.readFileToString(new File(backup, "old.txt"), "UTF-8"));
	}

	@Test
	public void oneTreeLooksAtTheTopOfItsBaseOnly() throws Exception {
		File nested = file("work/deep/x.txt", "x", OLD);
		file("base/x.txt", "x", NEW);
		file("base/deep/x.txt", "x", OLD - 1);
		// The filter compares with base/x.txt (newer), not base/deep/x.txt (older), so it rejects
		// the file.
		assertFalse(new NewOrLaterFileFilter(new File(tmp.getRoot(), "base")).accept(nested));
		// With no base file to compare against, the file is accepted.
		assertTrue(new NewOrLaterFileFilter(new File(tmp.getRoot(), "none")).accept(nested));
	}

	@Test(expected = IllegalArgumentException.class)
	public void fileOutsideTheSourceTreeIsRejected() throws Exception {
		File outside = file("elsewhere/x.txt", "x", OLD);
		new NewOrLaterFileFilter(new File(tmp.getRoot(), "src"), new File(tmp.getRoot(), "dest")).accept(outside);
	}
}
