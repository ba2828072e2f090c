/*
 * Collects objects to be written out as an S2Container configuration, and separately loads and
 * queries a container read from the same path. Components are kept in insertion order with their
 * option maps and optional property lists; save hands them, the namespace and the reference list
 * to DiconStringBuffer and writes the result. load must run before bindRoot, include, the find
 * methods and getComponent, since each of them calls the container field; load leaves it null when
 * the file at the path does not exist.
 */
package com.beldatra.util;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.seasar.framework.container.ComponentDef;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.factory.S2ContainerFactory;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public class DiconResource {
	private static final String ENCODING = "Windows-31J";
	public static final String OPTION_NAME = "name";
	public static final String OPTION_ASPECTS = "option.ascpects";

	/**
	 * Insertion-ordered, so components are written in the order added; adding the same object
	 * again replaces its options but keeps its place.
	 */
	private Map<Object, Map> componentMap_ = new LinkedHashMap<Object, Map>();
	private List<Object> refComponentList_ = new ArrayList<Object>();

	private String path_;

	private S2Container container;

	private String namespace;
	
	/**
	 * Explicit property names per component; components without an entry have their properties
	 * found by introspection when saved.
	 */
	private Map<Object, String[]> propertiesMap = new HashMap<Object, String[]>();

	/** コンテナを保持しているか */
	public boolean hasContainer() {
		if (container != null) {
			return true;
		}
		return false;
	}

	public void setPath(String path) {
		path_ = path;
	}

	public void addComponent(Object component) {
		addComponent(component, null);
	}
	
	public void addComponent(Object component, Map options) {
		componentMap_.put(component, options);
	}

	public void addComponent(Object component, Map options, String[] properties) {
		componentMap_.put(component, options);
		propertiesMap.put(component, properties);
	}

	public void addComponentAll(Collection col) {
		addComponentAll(col, null);
	}
	
	public void addComponentAll(Collection col, Map options) {
		for (Iterator i = col.iterator(); i.hasNext();) {
			addComponent(i.next(), options);
		}
	}

	/** コンテナをロードする */
	public void load() {
		File file = ResourceUtils.getFile(path_);

		if (!file.exists()) {
			return;
		}

		container = S2ContainerFactory.create(path_);
	}

	/** ルートコンテナをバインドする */
	public void bindRoot() {
		if (SingletonS2ContainerFactory.hasContainer()) {
			S2Container rootContainer = SingletonS2ContainerFactory
					.getContainer();
			// The loaded container and the root are linked both ways: the root is set as its root
			// and the root includes it.
			container.setRoot(rootContainer);
			rootContainer.include(container);
		}
	}

	public S2Container getContainer() {
		return container;
	}

	public void include(String path) {
		S2Container rootContainer = SingletonS2ContainerFactory.getContainer();
		// path is looked up among the root container's descendants, and the container it names is
		// included into the loaded one.
		S2Container includeContainer = rootContainer.getDescendant(path);
		container.include(includeContainer);
	}

	public Object[] findComponents(Object componentKey) {
		return container.findComponents(componentKey);
	}

	public ComponentDef[] findComponentDefs(Object componentKey) {
		return container.findComponentDefs(componentKey);
	}

	public Object getComponent(Object componentKey) {
		return container.getComponent(componentKey);
	}

	public void save() {
		// The stream from the path is closed here even if writing throws; on success, closing the
		// writer in the three-argument save has already closed it.
		OutputStream stream = ResourceUtils.getOutputStream(path_);
		try {
			save(stream, null);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	public void save(OutputStream stream) {
		save(stream, null);
	}

	/**
	 * 参照として扱うコンポーネントを追加する。出力時にはプロパティ値として ID のみが書き出される
	 */
	public void addRefComponent(Object refComponent) {
		refComponentList_.add(refComponent);
	}

	/** ネームスペースを設定する */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/** ネームスペースを取得する */
	public String getNamespace() {
		// After load, the container's own namespace wins over one set with setNamespace.
		if (hasContainer()) {
			return container.getNamespace();
		}
		return namespace;
	}

	public void save(OutputStream stream, Map options) {

		DiconStringBuffer buf = new DiconStringBuffer();

		buf.appendStartComponentsTag();

		// An empty namespace is omitted rather than written as an empty attribute.
		if (namespace != null && namespace.length() > 0) {
			buf.appendAttribute("namespace", namespace);
		}
		
		buf.setReferenceComponents(refComponentList_);

		Iterator<Object> itr = componentMap_.keySet().iterator();
		while (itr.hasNext()) {
			Object component = itr.next();
			Map<String, String> componentOptions = componentMap_
					.get(component);
			String[] properties = propertiesMap.get(component);
			// Options may be null here; DiconStringBuffer then creates a map and generates the
			// component name.
			if (properties != null) {
				buf.appendComponent(component, componentOptions, properties);
			} else {
				buf.appendComponent(component, componentOptions);
			}
		}

		buf.endComponentsTag();

		PrintWriter writer = null;
		try {
			// This encoding is also the one named in the XML declaration that DiconStringBuffer
			// writes, so the two must change together.
			writer = new PrintWriter(new OutputStreamWriter(stream, ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		writer.write(buf.toString());
		writer.close();
		// PrintWriter keeps write errors to itself, so they are asked for here.
		if (writer.checkError()) {
			throw new RuntimeException("writing the dicon failed");
		}
	}

}
