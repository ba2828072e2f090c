/*
 * Stand-in for Seasar2's container (org.seasar.framework.container), which no package registry
 * serves. Written from com.beldatra.util.DiconResource's calls alone; see S2Container for what it
 * leaves out.
 */
package org.seasar.framework.container;

/**
 * One component of a container, created when the dicon file was read.
 */
public class ComponentDef {

	final String name;

	private final Object component;

	/**
	 * In Seasar2, ComponentDef is an interface; this class only wraps a ready instance.
	 */
	public ComponentDef(String name, Object component) {
		this.name = name;
		this.component = component;
	}

	public Object getComponent() {
		return component;
	}
}
