/*
 * A visit contract with a support check, so callers such as ExtensionClass.accept can test
 * isSupported before calling visit.
 */
package org.seasar.tuigwaa.common.extension;

public interface Visitor {
	public <F, G, H> F visit(G obj, H context);

	public <G> boolean isSupported(G obj);
}
