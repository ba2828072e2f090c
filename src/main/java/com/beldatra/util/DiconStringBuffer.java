/*
 * Renders objects as S2Container XML: a components element holding one component element per
 * object, with property, initMethod and aspect children. Properties are read reflectively and each
 * value becomes an expression in the element body (a quoted string, a constructor call for
 * numbers, booleans and dates, an array literal), a nested component, or just the generated ID
 * when the value is in the reference list. Constructing writes the XML declaration and DOCTYPE;
 * start and end tags must then be appended in nested order, one endTag per start tag.
 */
package com.beldatra.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class DiconStringBuffer extends XMLStringBuffer {
	/**
	 * Set by DiconResource before components are appended; while it is null, no value is written
	 * as a reference.
	 */
	private List refComponentList_;

	private static final String DICON_ENCODING = "Windows-31J";
	private static final String DICON_DOCTYPE_DECLARATION = "<!DOCTYPE components "
			+ "PUBLIC \"-//SEASAR//DTD S2Container//EN\" "
			+ "\"http://www.seasar.org/dtd/components.dtd\">";

	public DiconStringBuffer() {
		appendXMLDeclaration(DICON_ENCODING, null);
		appendBody(DICON_DOCTYPE_DECLARATION);
	}

	public void setReferenceComponents(List components) {
		refComponentList_ = components;
	}

	public void appendStartComponentsTag() {
		appendStartTag("components");
	}

	public void endComponentsTag() {
		endTag();
	}

	private String toPureClassName(String className) {
		// Drops everything from the first "$$", so "com.x.Foo$$abc" is written as "com.x.Foo".
		int index = className.indexOf("$$");
		if (index >= 0) {
			return className.substring(0, index);
		}
		return className;
	}

	public void appendStartComponentTag(Class clazz, Map<String, String> options) {
		appendStartTag("component");
		appendAttribute("class", toPureClassName(clazz.getName()));

		if (options == null) {
			return;
		}
		String name = options.get(DiconResource.OPTION_NAME);
		if (name != null) {
			appendAttribute("name", name);
		}
	}

	public void appendStartComponentTag(Class clazz) {
		appendStartComponentTag(clazz, null);
	}

	public void endComponentTag() {
		endTag();
	}

	/** ゲッター・セッターが存在するプロパティのみを抽出し、設定ファイルを出力する */
	public void appendComponent(Object component) {
		appendComponent(component, null);
	}

	/** ゲッター・セッターが存在するプロパティのみを抽出し、設定ファイルを出力する */
	public void appendComponent(Object component, Map<String, String> options) {
		// Names come in the order PropertyUtils returns the descriptors, and that order fixes the
		// order of the property elements.
		List<String> propertyList = new ArrayList<String>();
		PropertyDescriptor[] descriptors = PropertyUtils
				.getPropertyDescriptors(component);
		for (int i = 0; i < descriptors.length; i++) {
			PropertyDescriptor desc = descriptors[i];
			if (desc.getReadMethod() == null) {
				continue;
			}
			if (!isExistWriteMethod(desc, component.getClass())) {
				continue;
			}
			propertyList.add(descriptors[i].getName());
		}
		appendComponent(component, options, propertyList
				.toArray(new String[propertyList.size()]));
	}

	/** プロパティに対する writeメソッドがクラス内に存在するか 対象： writeメソッドそのもの、addXXXメソッド、putXXX */
	private boolean isExistWriteMethod(PropertyDescriptor desc, Class clazz) {

		// 通常の writeMethodが見つかればOK
		if (desc.getWriteMethod() != null) {
			return true;
		}

		// writeMethodがない場合、List型ならば addXXXメソッドを調べる
		Class propClass = desc.getPropertyType();
		// Only a declared type of exactly List, Map or Properties qualifies; subtypes such as
		// ArrayList fail these equals checks.
		if (propClass.equals(List.class)
				&& isExistAddMethod(desc.getName(), clazz)) {
			return true;
		}
		// Map型ならば putXXXメソッドを調べる
		if ((propClass.equals(Map.class) || propClass.equals(Properties.class))
				&& isExistPutMethod(desc.getName(), clazz)) {
			return true;
		}

		return false;
	}

	/** addXXXメソッドが存在すれば true */
	private boolean isExistAddMethod(String property, Class clazz) {
		String addMethodName = createAddMethodName(property);
		// Only the name is compared, so an add method with any parameters counts, including
		// inherited public ones returned by getMethods.
		Method[] methods = clazz.getMethods();

		for (int j = 0; j < methods.length; j++) {
			if (methods[j].getName().equals(addMethodName)) {
				return true;
			}
		}
		return false;
	}

	/** putXXXメソッドが存在すれば true */
	private boolean isExistPutMethod(String property, Class clazz) {
		String putMethodName = createPutMethodName(property);
		Method[] methods = clazz.getMethods();
		for (int j = 0; j < methods.length; j++) {
			if (methods[j].getName().equals(putMethodName)) {
				return true;
			}
		}
		return false;
	}

	/** add{Property}メソッド名を作成する */
	private String createAddMethodName(String property) {
		// A trailing "s" is checked first: "items" gives "addItem" and "userList" gives "addUser".
		if (property.endsWith("s")) {
			property = property.substring(0, property.length() - 1);
		} else if (property.endsWith("List")) {
			property = property.substring(0, property.length() - "List".length());
		}
		property = "add" + StringUtils.capitalize(property);
		return property;
	}

	private String createPutMethodName(String property) {
		// "paramMap" gives "putParam"; names without the suffix are only capitalized, so
		// "settings" gives "putSettings".
		if (property.endsWith("Map")) {
			property = property.substring(0, property.length()
					- "Map".length());
		}
		property = "put" + StringUtils.capitalize(property);
		return property;
	}

	public void appendComponent(Object component, Map<String, String> options,
			String[] properties) {
		// A generated "name" goes into a copy, so a map shared by several components is left as it is.
		if (options == null) {
			options = new HashMap<String, String>();
		}

		// Without a name the component is named by createId, e.g. a hash code of 42 gives "id42",
		// the same text a reference to it would carry.
		if (!options.containsKey("name")) {
			options = new HashMap<String, String>(options);
			options.put("name", createId(component));
		}

		appendStartComponentTag(component.getClass(), options);

		for (String property : properties) {
			appendComponentProperty(property, component);
		}
		// Aspects follow all properties, just before the component is closed.
		appendAspects(options);

		endComponentTag();
	}

	public void appendAspects(Map options) {
		// The option holds a map from pointcut to either a list of interceptor strings or one
		// string; each interceptor becomes its own aspect element.
		Map aspects = (Map) options.get(DiconResource.OPTION_ASPECTS);
		if (aspects == null) {
			return;
		}

		for (Iterator i = aspects.keySet().iterator(); i.hasNext();) {
			String pointcut = (String) i.next();
			Object value = aspects.get(pointcut);
			if (value instanceof List) {
				Iterator interceptorItr = ((List) value).iterator();
				while (interceptorItr.hasNext()) {
					String interceptor = (String) interceptorItr.next();
					appendAspect(pointcut, interceptor);
				}
			} else {
				String interceptor = (String) value;
				appendAspect(pointcut, interceptor);
			}
		}
	}

	public void appendAspect(String pointcut, String interceptor) {
		appendStartTag("aspect");
		// A null pointcut leaves the attribute out; the interceptor text is the element body.
		if (pointcut != null)
			appendAttribute("pointcut", pointcut);
		appendBody(interceptor);
		endTag();
	}

	public void appendProperty(String property, Object valueObj) {
		if (valueObj == null) {
			return;
		}

		// A collection is written as one initMethod call per element to the add method
		// createAddMethodName derives, so "items" with two elements gives two addItem calls.
		if (valueObj instanceof Collection) {
			Collection col = (Collection) valueObj;
			Iterator itr = col.iterator();
			while (itr.hasNext()) {
				appendStartTag("initMethod");
				appendAttribute("name", createAddMethodName(property));
				appendStartTag("arg");
				appendPropertyBody(itr.next());
				endTag();
				endTag();
			}
			return;
		}

		// Each map entry becomes one put call with the key and the value as its two args.
		if (valueObj instanceof Map) {
			Map map = (Map) valueObj;
			Iterator itr = map.keySet().iterator();
			while (itr.hasNext()) {
				Object key = itr.next();
				appendStartTag("initMethod");
				appendAttribute("name", createPutMethodName(property));
				appendStartTag("arg");
				appendPropertyBody(key);
				endTag();
				appendStartTag("arg");
				appendPropertyBody(map.get(key));
				endTag();
				endTag();
			}
			return;
		}

		appendStartTag("property");
		appendAttribute("name", property);
		appendPropertyBody(valueObj);
		endTag();
	}

	public void appendProperty(String property, String value) {
		appendProperty(property, (Object) value);
	}

	public void appendComponentProperty(String property, Object component) {
		Object valueObj = null;
		// Reflection failures surface as unchecked exceptions; null values write nothing.
		try {
			valueObj = PropertyUtils.getProperty(component, property);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (valueObj == null) {
			return;
		}

		appendProperty(property, valueObj);
	}

	public void appendPropertyBody(Object valueObj) {
		if (valueObj == null) {
			return;
		} else if (valueObj instanceof String) {
			// Strings are quoted so the body is read as a string literal, with quotes and
			// backslashes escaped for the literal and & and < for the XML.
			appendBody("\"" + StringUtils.replaceEach(valueObj.toString(), new String[] { "\\", "\"", "&", "<" },
					new String[] { "\\\\", "\\\"", "&amp;", "&lt;" }) + "\"");
		} else if (valueObj instanceof Integer || valueObj instanceof Long
				|| valueObj instanceof Boolean || valueObj instanceof Float
				|| valueObj instanceof Double) {
			// Long values get an "l" suffix so the expression reads as a long literal: 7L becomes
			// new java.lang.Long(7l).
			appendBody("new " + valueObj.getClass().getName() + "("
					+ valueObj.toString() + (valueObj instanceof Long ? "l" : "") + ")");
		} else if (valueObj instanceof Date) {
			Date date = (Date) valueObj;
			long time = date.getTime();
			// Dates are stored as their millisecond time with a long suffix.
			appendBody("new java.util.Date(" + time + "l)");
		} else if (valueObj instanceof Object[]) {
			Object[] array = (Object[]) valueObj;
			String className = array.getClass().getName();
			// The runtime name of a String array is "[Ljava.lang.String;", and cutting the first
			// two characters and the last leaves "java.lang.String" for the array literal.
			appendBody("new " + className.substring(2, className.length() - 1)
					+ "[]{");
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					appendBody(",");
				}
				appendPropertyBody(array[i]);
			}
			appendBody("}");
		} else if (refComponentList_ != null
				&& refComponentList_.contains(valueObj)) {
			// Only the ID text is written, matching the name appendComponent gives that object
			// when it is itself appended without a name.
			appendBody(createId(valueObj));
		} else {
			// Any other object is written inline as a nested component, recursing through its own
			// readable and settable properties.
			appendComponent(valueObj);
		}
	}

	private String createId(Object component) {
		// IDs depend only on hashCode, so objects with equal hash codes get the same ID.
		return "id" + component.hashCode();
	}

}
