/*
 * Declares a public class with no members at all.
 */
package org.seasar.tuigwaa.cms.util;

public class CmsPathUtils {
}
