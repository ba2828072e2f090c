/*
 * Stand-in for Seasar2's container (org.seasar.framework.container), which no package registry
 * serves. Written from com.beldatra.util.DiconResource's calls alone: it reads the dicon files that
 * DiconResource.save writes. Each top-level component is created with its no-arg constructor and
 * registered under its name; then its properties are set and its initMethods called, each value
 * being a nested component or an OGNL expression in which a bare name is another component of the
 * file. Aspects are not woven, and include elements are not read.
 */
package org.seasar.framework.container.factory;

import java.io.File;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import ognl.AbstractMemberAccess;
import ognl.Ognl;
import ognl.OgnlContext;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.seasar.framework.container.ComponentDef;
import org.seasar.framework.container.S2Container;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class S2ContainerFactory {

	private S2ContainerFactory() {
	}

	/** Reads the dicon file at the path below the classpath root. */
	public static S2Container create(String path) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// The path is resolved as a file under the first classpath directory, so a dicon
			// inside a jar is not found, unlike Seasar2, which loads it as a classpath resource.
			File file = new File(new File(loader.getResource("").toURI()), path);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element components = factory.newDocumentBuilder().parse(file).getDocumentElement();

			S2Container container = new S2Container(path);
			String namespace = components.getAttribute("namespace");
			container.setNamespace(namespace.length() > 0 ? namespace : null);

			Map<String, Object> names = new HashMap<String, Object>();
			List<Element> elements = children(components, "component");
			List<Object> instances = new ArrayList<Object>();
			for (Element element : elements) {
				Object component = instantiate(element, loader);
				names.put(element.getAttribute("name"), component);
				instances.add(component);
				container.register(new ComponentDef(element.getAttribute("name"), component));
			}
			OgnlContext context = Ognl.createDefaultContext(names, new PublicMemberAccess());
			for (int i = 0; i < elements.size(); i++) {
				configure(elements.get(i), instances.get(i), context, loader);
			}
			return container;
		} catch (Exception e) {
			throw new RuntimeException("failed to read " + path, e);
		}
	}

	private static Object instantiate(Element element, ClassLoader loader) throws Exception {
		return Class.forName(element.getAttribute("class"), true, loader).getDeclaredConstructor().newInstance();
	}

	private static void configure(Element element, Object component, OgnlContext context, ClassLoader loader)
			throws Exception {
		for (Element property : children(element, "property")) {
			PropertyUtils.setProperty(component, property.getAttribute("name"), valueOf(property, context, loader));
		}
		for (Element initMethod : children(element, "initMethod")) {
			List<Object> args = new ArrayList<Object>();
			for (Element arg : children(initMethod, "arg")) {
				args.add(valueOf(arg, context, loader));
			}
			MethodUtils.invokeMethod(component, initMethod.getAttribute("name"), args.toArray());
		}
	}

	private static Object valueOf(Element element, OgnlContext context, ClassLoader loader) throws Exception {
		List<Element> nested = children(element, "component");
		if (!nested.isEmpty()) {
			Object component = instantiate(nested.get(0), loader);
			configure(nested.get(0), component, context, loader);
			return component;
		}
		String expression = element.getTextContent().trim();
		return expression.length() == 0 ? null : Ognl.getValue(expression, context, context.getRoot());
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				found.add((Element) node);
			}
		}
		return found;
	}

	/** Lets expressions reach public constructors, methods and fields only. */
	private static class PublicMemberAccess extends AbstractMemberAccess {
		public boolean isAccessible(OgnlContext context, Object target, Member member, String propertyName) {
			return Modifier.isPublic(member.getModifiers());
		}
	}
}
