/*
 * Runs two independent demos in order inside main. First it clears the "example-store" folder and
 * initialises Slide from the Domain.xml on the classpath. It writes one text resource in a first
 * transaction and reads its latest revision back in a second, and the namespace is closed whatever
 * happens. Then it saves a Book and a Shelf that points at it to example.dicon, loads that file
 * into a fresh DiconResource and prints the title found through the reloaded shelf.
 */
package com.beldatra.example;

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

import com.beldatra.util.DiconResource;
import com.beldatra.util.ResourceUtils;

/**
 * Stores a text file through Apache Slide with the library's two stores, then writes two
 * components to a dicon file and loads them back. Run with: mvn -B -q test-compile exec:java
 */
public class Example {

	/**
	 * Bean with a single title property; the title printed at the end is read through this
	 * property after the reload.
	 */
	public static class Book {
		private String title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Bean whose book property holds the Book; after the reload, getBook has to return a Book for
	 * the final print to work.
	 */
	public static class Shelf {
		private Book book;

		public Book getBook() {
			return book;
		}

		public void setBook(Book book) {
			this.book = book;
		}
	}

	public static void main(String[] args) throws Exception {
		// Slide, the host: Domain.xml names the two stores with relative paths.
		ResourceUtils.deleteDirectory("example-store");
		// Must run before accessNamespace, which can only find the "slide" namespace once this
		// configuration is loaded.
		Domain.init(Example.class.getResource("/Domain.xml"));
		NamespaceAccessToken nat = Domain.accessNamespace(new SecurityToken(new Object()), "slide");
		SlideToken token = new SlideTokenImpl(new CredentialsToken("root"));
		// Enlists the stores in each transaction this token is used in, including the second
		// transaction, which only reads.
		token.setForceStoreEnlistment(true);
		byte[] bytes = "Hello from Slide".getBytes("UTF-8");
		try {
			nat.begin();
			// The structure node has to exist before content can be created at the same URI
			// further down.
			nat.getStructureHelper().create(token, new SubjectNode(), "/files/hello.txt");
			// The content length is the UTF-8 byte count, 16 for "Hello from Slide".
			NodeRevisionDescriptor descriptor = new NodeRevisionDescriptor(bytes.length);
			descriptor.setResourceType("");
			descriptor.setContentType("text/plain");
			NodeRevisionContent content = new NodeRevisionContent();
			content.setContent(bytes);
			nat.getContentHelper().create(token, "/files/hello.txt", descriptor, content);
			nat.commit();

			nat.begin();
			Content helper = nat.getContentHelper();
			// Reads in three steps: the revision set for the URI, then the latest descriptor from
			// that set, then the bytes of that revision.
			NodeRevisionDescriptors descriptors = helper.retrieve(token, "/files/hello.txt");
			NodeRevisionDescriptor latest = helper.retrieve(token, descriptors);
			byte[] read = helper.retrieve(token, descriptors, latest).getContentBytes();
			nat.commit();
			System.out.println("Slide read back: " + new String(read, "UTF-8"));
			System.out.println("stored under: " + ResourceUtils.getPath("example-store/content"));
		} finally {
			Domain.closeNamespace(nat);
		}

		// Dicon: the shelf refers to the book, which is written as its id.
		Book book = new Book();
		book.setTitle("A dicon, read back");
		Shelf shelf = new Shelf();
		shelf.setBook(book);
		DiconResource writer = new DiconResource();
		writer.setPath("example.dicon");
		// The book is added and registered as referable before the shelf is added, the same order
		// the tests use, so the shelf's book can be written as the book's id.
		writer.addComponent(book);
		writer.addRefComponent(book);
		writer.addComponent(shelf);
		writer.save();

		DiconResource reader = new DiconResource();
		reader.setPath("example.dicon");
		// load parses the file written by save just above; the Shelf component is then looked up
		// by its class.
		reader.load();
		Shelf loaded = (Shelf) reader.getComponent(Shelf.class);
		System.out.println("dicon " + ResourceUtils.getPath("example.dicon") + ": shelf holds \""
				+ loaded.getBook().getTitle() + "\"");
	}
}
