/*
 * Checks DiconResource round trips. Components added to one resource are saved as Windows-31J XML
 * and then loaded by a fresh resource, which the tests query for property values, the namespace
 * and references between components. Other cases check which properties, names and aspects are
 * written, how a failing stream and a missing file behave, and how a container bound with bindRoot
 * is made visible to another resource through include. Some tests write under dicon/ and read
 * those files back in the same test.
 */
package com.beldatra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.seasar.framework.container.factory.S2ContainerFactory;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.w3c.dom.Document;

public class DiconResourceTest {

	/**
	 * Covers each kind of value the round trip must keep: wrapper numbers, Boolean, Date, a String
	 * array, a nested Owner and an Owner meant to be written as a reference. items and attrMap
	 * have no setters and are filled only through addItem and putAttr.
	 */
	public static class Account {
		private String name;
		private Integer count;
		private Long big;
		private Boolean flag;
		private Float ratio;
		private Double score;
		private Date when;
		private String[] tags;
		private List<String> items = new ArrayList<String>();
		private Map<String, String> attrMap = new LinkedHashMap<String, String>();
		private Owner owner;
		private Owner ref;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getCount() { return count; }
		public void setCount(Integer count) { this.count = count; }
		public Long getBig() { return big; }
		public void setBig(Long big) { this.big = big; }
		public Boolean getFlag() { return flag; }
		public void setFlag(Boolean flag) { this.flag = flag; }
		public Float getRatio() { return ratio; }
		public void setRatio(Float ratio) { this.ratio = ratio; }
		public Double getScore() { return score; }
		public void setScore(Double score) { this.score = score; }
		public Date getWhen() { return when; }
		public void setWhen(Date when) { this.when = when; }
		public String[] getTags() { return tags; }
		public void setTags(String[] tags) { this.tags = tags; }
		public List<String> getItems() { return items; }
		public void addItem(String item) { items.add(item); }
		public Map<String, String> getAttrMap() { return attrMap; }
		public void putAttr(String key, String value) { attrMap.put(key, value); }
		public Owner getOwner() { return owner; }
		public void setOwner(Owner owner) { this.owner = owner; }
		public Owner getRef() { return ref; }
		public void setRef(Owner ref) { this.ref = ref; }
	}

	public static class Owner {
		private String label;
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
	}

	private static Owner owner(String label) {
		Owner owner = new Owner();
		owner.setLabel(label);
		return owner;
	}

	/**
	 * Builds an Account with every field set except ref, which the tests set when they need it.
	 */
	private static Account account() {
		Account account = new Account();
		account.setName("山田");
		account.setCount(5);
		// Beyond the int range, so it shows the value comes back as a Long and is not narrowed.
		account.setBig(5000000000L);
		account.setFlag(Boolean.TRUE);
		account.setRatio(1.5f);
		account.setScore(2.25);
		account.setWhen(new Date(123L));
		account.setTags(new String[] { "a", "b" });
		account.addItem("x");
		account.addItem("y");
		account.putAttr("k", "v");
		account.setOwner(owner("nested"));
		return account;
	}

	@Test
	public void savedComponentsLoadBackWithTheirValues() {
		Account account = account();
		Owner shared = owner("shared");
		account.setRef(shared);
		DiconResource resource = new DiconResource();
		resource.setPath("dicon/account.dicon");
		resource.setNamespace("accounts");
		// shared is added and registered as referable before account, so account's ref is written
		// as shared's id and not as a nested copy.
		resource.addComponent(shared);
		resource.addRefComponent(shared);
		resource.addComponent(account);
		resource.save();

		DiconResource loaded = new DiconResource();
		loaded.setPath("dicon/account.dicon");
		loaded.load();

		assertTrue(loaded.hasContainer());
		assertEquals("accounts", loaded.getNamespace());
		Account back = (Account) loaded.getComponent(Account.class);
		assertEquals("山田", back.getName());
		assertEquals(Integer.valueOf(5), back.getCount());
		assertEquals(Long.valueOf(5000000000L), back.getBig());
		assertEquals(Boolean.TRUE, back.getFlag());
		assertEquals(Float.valueOf(1.5f), back.getRatio());
		assertEquals(Double.valueOf(2.25), back.getScore());
		assertEquals(new Date(123L), back.getWhen());
		assertArrayEquals(new String[] { "a", "b" }, back.getTags());
		assertEquals(Arrays.asList("x", "y"), back.getItems());
		assertEquals("v", back.getAttrMap().get("k"));
		assertEquals("nested", back.getOwner().getLabel());
		// the referenced component is the file's own, not a copy
		assertSame(loaded.getComponent("id" + shared.hashCode()), back.getRef());
		// The nested owner comes back only as a property value, while ref is the file's own
		// component.
		assertEquals("shared", back.getRef().getLabel());
		// Two components, shared and account; the nested Owner inside account is not counted as a
		// component of its own.
		assertEquals(2, loaded.findComponents(Object.class).length);
		assertEquals(1, loaded.findComponentDefs(Owner.class).length);
	}

	@Test
	public void savedFileIsWindows31JXml() throws Exception {
		DiconResource resource = new DiconResource();
		// null options and a property list that names only label, so only that property is
		// written.
		resource.addComponent(owner("日本語"), null, new String[] { "label" });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resource.save(out);

		String text = new String(out.toByteArray(), "Windows-31J");
		assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"Windows-31J\"?>\n"));
		// String values are written as quoted literals inside the property body.
		assertTrue(text, text.contains("<property name=\"label\">\"日本語\"</property>"));
		assertFalse("no namespace was set", text.contains("namespace"));
	}

	@Test
	public void onlyChosenPropertiesNamesAndAspectsAreWritten() throws Exception {
		Account account = account();
		Map options = new HashMap();
		options.put(DiconResource.OPTION_NAME, "acc");
		Map aspects = new LinkedHashMap();
		// One pointcut maps to a list of two interceptors and the other to a single name, giving 3
		// aspect elements; the LinkedHashMap keeps their order, so item(1) is timeInterceptor.
		aspects.put("get.*", Arrays.asList("traceInterceptor", "timeInterceptor"));
		aspects.put("set.*", "logInterceptor");
		options.put(DiconResource.OPTION_ASPECTS, aspects);
		DiconResource resource = new DiconResource();
		// Only name and items are chosen: name becomes the one property element, and items, having
		// no setter, becomes two initMethod elements, one for each of x and y.
		resource.addComponent(account, options, new String[] { "name", "items" });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resource.save(out);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading the external DTD, so the saved document is parsed without fetching it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("acc", doc.getElementsByTagName("component").item(0).getAttributes().getNamedItem("name")
				.getNodeValue());
		assertEquals(1, doc.getElementsByTagName("property").getLength());
		assertEquals(2, doc.getElementsByTagName("initMethod").getLength());
		assertEquals(3, doc.getElementsByTagName("aspect").getLength());
		assertEquals("timeInterceptor", doc.getElementsByTagName("aspect").item(1).getTextContent());
	}

	@Test
	public void componentsSharingOptionsAndQuotedStringsLoadBack() {
		// The label mixes a double quote, a backslash, an ampersand and angle brackets; it has to
		// survive both string-literal quoting and XML escaping.
		Owner one = owner("say \"hi\" \\ R&D <b>");
		Owner two = owner("two");
		DiconResource resource = new DiconResource();
		resource.setPath("dicon/shared.dicon");
		// Both components share one empty options map and are found again under "id" plus their
		// hashCode.
		resource.addComponentAll(Arrays.asList(one, two), new HashMap());
		resource.save();

		DiconResource loaded = new DiconResource();
		loaded.setPath("dicon/shared.dicon");
		loaded.load();
		assertEquals(one.getLabel(), ((Owner) loaded.getComponent("id" + one.hashCode())).getLabel());
		assertEquals("two", ((Owner) loaded.getComponent("id" + two.hashCode())).getLabel());
	}

	@Test(expected = RuntimeException.class)
	public void aFailedWriteIsReported() throws Exception {
		// Every write throws, and save is expected to report this as a RuntimeException.
		new DiconResource().save(new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		});
	}

	@Test
	public void missingFileLeavesNoContainer() {
		DiconResource resource = new DiconResource();
		resource.setPath("dicon/none.dicon");
		resource.setNamespace("kept");
		resource.load();
		assertFalse(resource.hasContainer());
		assertEquals("kept", resource.getNamespace());
	}

	@Test
	public void boundContainerIsIncludedByAnother() {
		// An empty root file is saved and made the singleton container; the finally block clears
		// it so later tests start without one.
		DiconResource root = new DiconResource();
		root.setPath("dicon/root.dicon");
		root.save();
		SingletonS2ContainerFactory.setContainer(S2ContainerFactory.create("dicon/root.dicon"));
		try {
			DiconResource first = new DiconResource();
			first.setPath("dicon/first.dicon");
			first.addComponent(owner("from first"));
			first.save();
			first.load();
			// first is loaded and bound to the root before second looks for its component.
			first.bindRoot();

			DiconResource second = new DiconResource();
			second.setPath("dicon/second.dicon");
			second.save();
			second.load();
			// Before the include, second's own container holds no Owner.
			assertNull(second.getComponent(Owner.class));
			second.include("dicon/first.dicon");

			assertEquals("from first", ((Owner) second.getComponent(Owner.class)).getLabel());
		} finally {
			SingletonS2ContainerFactory.setContainer(null);
		}
	}
}
