package org.n52.security.support.net.client.adapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ordered name/value pairs, one value a name. Names are found whatever their case, as HTTP
 * header names are case-insensitive.
 */
public class KvPCollection implements Cloneable {

	/**
	 * Lookups scan every key because names match whatever their case, so each set and get costs
	 * time linear in the size.
	 */
	private final Map<String, String> m_kvps = new LinkedHashMap<>();

	/**
	 * replaces the value of the name, keeping the name's first spelling and place
	 */
	public void set(final String name, final String value) {
		// Example: set("Content-Type", "a") then set("content-type", "b") leaves one entry,
		// "Content-Type" = "b".
		m_kvps.put(findName(name), value);
	}

	private String findName(final String name) {
		for (String key : m_kvps.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return name;
	}

	/**
	 * @return the value, "" when the name is absent
	 */
	public String getValue(final String name) {
		String value = m_kvps.get(findName(name));
		return value == null ? "" : value;
	}

	public void addAll(final Map<String, ?> kvps) {
		for (Map.Entry<String, ?> kvp : kvps.entrySet()) {
			set(kvp.getKey(), kvp.getValue().toString());
		}
	}

	/**
	 * @param kvps name, value, name, value, ...
	 */
	public void addAll(final Iterable<String> kvps) {
		Iterator<String> it = kvps.iterator();
		while (it.hasNext()) {
			String name = it.next();
			if (!it.hasNext()) {
				// Pairs before the lone name are already stored when this throws.
				throw new IllegalArgumentException("no value for <" + name + ">!");
			}
			set(name, it.next());
		}
	}

	/**
	 * This is a live view of the keys. asMap returns a copy instead.
	 */
	public Set<String> keys() {
		return m_kvps.keySet();
	}

	public boolean isEmpty() {
		return m_kvps.isEmpty();
	}

	public void clear() {
		m_kvps.clear();
	}

	@Override
	public KvPCollection clone() {
		KvPCollection copy = new KvPCollection();
		copy.m_kvps.putAll(m_kvps);
		return copy;
	}

	public Map<String, String> asMap() {
		return new LinkedHashMap<>(m_kvps);
	}

}
