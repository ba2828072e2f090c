/*
 * Boots a Slide domain from the test Domain.xml, stores one file through the namespace in one
 * transaction and reads it back in a second one. It then checks on disk where the store put the
 * data. The content file and the metadata must land under slide-test below the classpath root,
 * located through ResourceUtils, and not under the working directory.
 */
package org.seasar.tuigwaa.cms.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.slide.authenticate.CredentialsToken;
import org.apache.slide.authenticate.SecurityToken;
import org.apache.slide.common.Domain;
import org.apache.slide.common.NamespaceAccessToken;
import org.apache.slide.common.SlideToken;
import org.apache.slide.common.SlideTokenImpl;
import org.apache.slide.content.Content;
import org.apache.slide.content.NodeRevisionContent;
import org.apache.slide.content.NodeRevisionDescriptor;
import org.apache.slide.content.NodeRevisionDescriptors;
import org.apache.slide.structure.SubjectNode;
import org.junit.Test;

import com.beldatra.util.ResourceUtils;

public class SlideStoresTest {

	@Test
	public void fileStoredThroughSlideLiesUnderTheClasspathRoot() throws Exception {
		// Clears earlier runs so the metadata and existence checks reflect only this run.
		ResourceUtils.deleteDirectory("slide-test");
		Domain.init(SlideStoresTest.class.getResource("/slide/Domain.xml"));
		NamespaceAccessToken nat = Domain.accessNamespace(new SecurityToken(new Object()), "slide");
		SlideToken token = new SlideTokenImpl(new CredentialsToken("root"));
		token.setForceStoreEnlistment(true);
		byte[] bytes = "stored through Slide".getBytes("UTF-8");
		try {
			nat.begin();
			// The structure node must exist before content can be attached to its URI.
			nat.getStructureHelper().create(token, new SubjectNode(), "/files/a.txt");
			NodeRevisionDescriptor descriptor = new NodeRevisionDescriptor(bytes.length);
			// An empty resource type marks the node as a plain resource rather than a collection.
			descriptor.setResourceType("");
			descriptor.setContentType("text/plain");
			NodeRevisionContent content = new NodeRevisionContent();
			content.setContent(bytes);
			nat.getContentHelper().create(token, "/files/a.txt", descriptor, content);
			// Commits so that the second transaction reads what the store holds.
			nat.commit();

			nat.begin();
			Content helper = nat.getContentHelper();
			NodeRevisionDescriptors descriptors = helper.retrieve(token, "/files/a.txt");
			// This second retrieve picks the latest revision out of the descriptors.
			NodeRevisionDescriptor latest = helper.retrieve(token, descriptors);
			assertArrayEquals(bytes, helper.retrieve(token, descriptors, latest).getContentBytes());
			assertEquals("text/plain", latest.getContentType());
			nat.commit();
		} finally {
			// Closes the namespace even when a store call or an assertion fails.
			Domain.closeNamespace(nat);
		}

		// The store appends the first revision number, 1.0, to the file name.
		File stored = ResourceUtils.getFile("slide-test/content/files/a.txt_1.0");
		assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
		assertTrue(new File(ResourceUtils.getPath("slide-test/metadata")).list().length > 0);
		// The relative path checks that nothing was resolved against the working directory.
		assertFalse("nothing under the working directory", new File("slide-test").exists());
	}
}
