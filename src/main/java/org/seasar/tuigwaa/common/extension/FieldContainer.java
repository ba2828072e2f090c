/*
 * A thread-safe name-to-value store backed by a ConcurrentHashMap, with typed getters that return
 * false or zero when a name is absent.
 */
package org.seasar.tuigwaa.common.extension;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public class FieldContainer {
	private Map<String, Object> fields = new ConcurrentHashMap<String, Object>();

	public <F> F get(String name) {
		return (F) fields.get(name);
	}

	public void set(String name, Object obj) {
		// A null value is ignored, so setting null leaves any earlier value in place rather than
		// removing it.
		if (obj != null) {
			fields.put(name, obj);
		}
	}

	public <F> F get(Class<F> clazz) {
		return get(clazz.getName());
	}

	public void set(Enum enm) {
		// All constants of one enum type share a single slot named after the declaring class,
		// which get(Class) reads back.
		String className = enm.getDeclaringClass().getName();
		set(className, enm);
	}

	public boolean getBoolean(String name) {
		// The typed getters cast the stored value, so a value held under a different wrapper type,
		// such as an Integer read by getLong, throws ClassCastException.
		Boolean b = get(name);
		if (b == null) {
			return false;
		}
		return b;
	}

	public int getInt(String name) {
		Integer i = get(name);
		if (i == null) {
			return 0;
		}
		return i;
	}

	public long getLong(String name) {
		Long l = get(name);
		if (l == null) {
			return 0l;
		}
		return l;
	}

	public double getDouble(String name) {
		Double d = get(name);
		if (d == null) {
			return 0d;
		}
		return d;
	}

	public float getFloat(String name) {
		Float f = get(name);
		if (f == null) {
			return 0f;
		}
		return f;
	}

	public Set<String> getKeySet() {
		// Returns the map's live key view, which reflects later changes.
		return fields.keySet();
	}
}
