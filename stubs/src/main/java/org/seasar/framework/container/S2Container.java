/*
 * Stand-in for Seasar2's container (org.seasar.framework.container), which no package registry
 * serves. Written from com.beldatra.util.DiconResource's calls alone. It holds the singleton
 * components that S2ContainerFactory created from one dicon file and the containers included into
 * it. Left out: aspects (not woven), component instance modes, auto-binding, constructor
 * arguments, destroy methods, and the include elements of a dicon file.
 */
package org.seasar.framework.container;

import java.util.ArrayList;
import java.util.List;

/**
 * A container read from one dicon file. A key is a component name, or a Class that matches every
 * component assignable to it; the containers included into this one are searched after its own
 * components.
 */
public class S2Container {

	private final String path;

	private String namespace;

	private S2Container root;

	private final List<ComponentDef> componentDefs = new ArrayList<ComponentDef>();

	private final List<S2Container> children = new ArrayList<S2Container>();

	public S2Container(String path) {
		this.path = path;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public void register(ComponentDef componentDef) {
		componentDefs.add(componentDef);
	}

	public void setRoot(S2Container root) {
		this.root = root;
	}

	public void include(S2Container child) {
		children.add(child);
	}

	/** Finds, among the containers included below this one, the one created from the path. */
	public S2Container getDescendant(String path) {
		S2Container found = findDescendant(path);
		if (found == null) {
			throw new IllegalArgumentException("no container from " + path + " is included in " + this.path);
		}
		return found;
	}

	private S2Container findDescendant(String path) {
		for (S2Container child : children) {
			S2Container found = child.path.equals(path) ? child : child.findDescendant(path);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public ComponentDef[] findComponentDefs(Object key) {
		List<ComponentDef> found = new ArrayList<ComponentDef>();
		collect(key, found);
		return found.toArray(new ComponentDef[found.size()]);
	}

	public Object[] findComponents(Object key) {
		ComponentDef[] defs = findComponentDefs(key);
		Object[] components = new Object[defs.length];
		for (int i = 0; i < defs.length; i++) {
			components[i] = defs[i].getComponent();
		}
		return components;
	}

	/** The first component that the key matches, or null when none does. */
	public Object getComponent(Object key) {
		ComponentDef[] defs = findComponentDefs(key);
		// A key that matches nothing gives null here, where Seasar2 throws
		// ComponentNotFoundRuntimeException; several matches give the first instead of an error.
		return defs.length == 0 ? null : defs[0].getComponent();
	}

	private void collect(Object key, List<ComponentDef> found) {
		for (ComponentDef def : componentDefs) {
			if (key instanceof Class ? ((Class<?>) key).isInstance(def.getComponent()) : key.equals(def.name)) {
				found.add(def);
			}
		}
		for (S2Container child : children) {
			child.collect(key, found);
		}
	}
}
