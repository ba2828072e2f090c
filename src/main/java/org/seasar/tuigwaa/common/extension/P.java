/*
 * Static helpers over commons-beanutils that read, write, copy and convert bean properties by
 * name. They also list a class's properties and turn beans into maps and request-style maps back
 * into beans. set and get wrap any failure in RuntimeException. type and the string converters
 * pick the target class, so text can be turned into the right property type before writing.
 * DynaBeans are handled through their dyna class.
 */
package org.seasar.tuigwaa.common.extension;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;

public class P {

	/**
	 * Goes through get and set, so the null and primitive rules of set apply to the copied value.
	 */
	public static void cp(Object src, Object target, String attr) {
		set(target, attr, get(src, attr));
	}

	public static void set(Object obj, String name, Object value) {
		try {
			Class targetClass = type(obj, name);
			// An unknown property name, including one whose type lookup failed, is reported as an
			// invalid attribute.
			if (targetClass == null) {
				throw new RuntimeException("attr name is invalid.");
			}
			// Null cannot be written to a primitive property, so the write is skipped silently and
			// the old value stays.
			if (targetClass.isPrimitive() && value == null) {
				return;
			}

			PropertyUtils.setProperty(obj, name, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	public static void setc(Object obj, String name, String value) {
		set(obj, name, to(value, obj, name));
	}

	public static <E> E get(Object obj, String name) {
		// A null bean yields null instead of an exception; a missing property on a non-null bean
		// throws.
		if (obj == null) {
			return null;
		}
		try {
			Object value = PropertyUtils.getProperty(obj, name);
			if (value != null) {
				return (E) value;
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	public static List<String> in(Object obj) {
		return in(obj.getClass());
	}

	public static List<String> in(Class clazz) {
		// Lists properties that have both a getter and a setter, leaving out class; plist only
		// requires a getter.
		return _collect(clazz, true);
	}

	public static List<String> plist(Object obj) {
		return plist(obj.getClass());
	}

	public static List<String> plist(Class clazz) {
		return _collect(clazz, false);
	}

	public static Map<String, Object> map(Object obj) {
		// map covers read-write properties, populate every readable one; values may be null.
		return _populate(obj, in(obj));
	}

	public static Map<String, Object> populate(Object obj) {
		return _populate(obj, plist(obj));
	}

	public static <E> E bean(Map map, Class<E> clazz) {
		E obj = null;
		try {
			obj = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		for (String name : in(clazz)) {
			// Values are expected as String arrays, as in a servlet request parameter map; only
			// the first element is used and names absent from the map are skipped.
			String[] values = (String[]) map.get(name);
			if (values == null) {
				continue;
			}
			Class targetClass = type(clazz, name);
			Object value = ConvertUtils.convert(values[0], targetClass);
			set(obj, name, value);
		}

		return obj;
	}

	public static Class type(Class clazz, String name) {
		for (PropertyDescriptor desc : PropertyUtils
				.getPropertyDescriptors(clazz)) {
			if (desc.getName().equals(name)) {
				return desc.getPropertyType();
			}
		}
		return null;
	}

	public static Map<String, Class> typeMap(Class clazz) {
		Map<String, Class> typeMap = new HashMap<String, Class>();
		for (String name : in(clazz)) {
			typeMap.put(name, type(clazz, name));
		}
		return typeMap;
	}

	public static Class type(Object obj, String name) {
		// Any exception while looking the property up yields null instead of propagating.
		try {
			if (DynaBean.class.isInstance(obj)) {
				DynaBean dynaBean = (DynaBean) obj;
				DynaProperty property = dynaBean.getDynaClass()
						.getDynaProperty(name);
				return property.getType();
			} else {
				PropertyDescriptor desc = PropertyUtils
						.getPropertyDescriptor(obj, name);
				if (desc == null) {
					return null;
				}
				return desc.getPropertyType();
			}

		} catch (Exception e) {
		}
		return null;
	}

	public static Object to(String value, Object obj, String name) {
		Class targetType = type(obj, name);
		return to(value, targetType);
	}

	public static <F> F to(String value, Class clazz) {
		// Enum types are matched by constant name, so an unknown name throws
		// IllegalArgumentException; other types go through ConvertUtils.
		if (clazz.isEnum()) {
			return (F) Enum.valueOf(clazz, value);
		} else {
			return (F) ConvertUtils.convert(value, clazz);
		}
	}

	private static List<String> _collect(Class clazz,
			boolean needWriteMethod) {
		List<String> props = new ArrayList();
		for (PropertyDescriptor desc : PropertyUtils
				.getPropertyDescriptors(clazz)) {
			if (desc.getReadMethod() == null) {
				continue;
			}
			if (needWriteMethod && desc.getWriteMethod() == null) {
				continue;
			}
			if (desc.getName().equals("class")) {
				continue;
			}
			props.add(desc.getName());
		}
		return props;
	}

	private static Map<String, Object> _populate(Object obj, List<String> props) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String name : props) {
			map.put(name, get(obj, name));
		}
		return map;
	}
}
