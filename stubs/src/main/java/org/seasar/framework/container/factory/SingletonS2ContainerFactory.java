/*
 * Stand-in for Seasar2's container (org.seasar.framework.container), which no package registry
 * serves. Written from com.beldatra.util.DiconResource's calls alone: it only holds the root
 * container that a host puts here.
 */
package org.seasar.framework.container.factory;

import org.seasar.framework.container.S2Container;

public class SingletonS2ContainerFactory {

	private static S2Container container;

	private SingletonS2ContainerFactory() {
	}

	public static void setContainer(S2Container root) {
		container = root;
	}

	/**
	 * An unset container gives null in this stub, unlike Seasar2, which throws.
	 */
	public static S2Container getContainer() {
		return container;
	}

	public static boolean hasContainer() {
		return container != null;
	}
}
