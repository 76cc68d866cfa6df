// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values under string keys, where a value may be a nested section. Paths join keys with '.', so
 * "a.b" is key b in section a.
 */
public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return this.values.get(path);
		}
		Object section = this.values.get(path.substring(0, dot));
		return section instanceof ConfigurationSection ? ((ConfigurationSection) section).get(path.substring(dot + 1)) : null;
	}

	/**
	 * Makes the sections on the path as needed; a null value removes the path's entry.
	 */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				this.values.remove(path);
			} else {
				this.values.put(path, value);
			}
			return;
		}
		String key = path.substring(0, dot);
		if (!(this.values.get(key) instanceof ConfigurationSection)) {
			if (value == null) {
				return;
			}
			this.values.put(key, new ConfigurationSection());
		}
		((ConfigurationSection) this.values.get(key)).set(path.substring(dot + 1), value);
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public Set<String> getKeys(boolean deep) {
		return getValues(deep).keySet();
	}

	/**
	 * Deep values are the leaves below this section, under their paths from it.
	 */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : this.values.entrySet()) {
			if (deep && entry.getValue() instanceof ConfigurationSection) {
				for (Map.Entry<String, Object> inner : ((ConfigurationSection) entry.getValue()).getValues(true).entrySet()) {
					result.put(entry.getKey() + '.' + inner.getKey(), inner.getValue());
				}
			} else {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0D;
	}

	/**
	 * Reads nested maps, as YAML gives them, into sections; keys become strings.
	 */
	protected void putAll(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Map) {
				ConfigurationSection section = new ConfigurationSection();
				section.putAll((Map<?, ?>) value);
				value = section;
			}
			this.values.put(String.valueOf(entry.getKey()), value);
		}
	}

	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : this.values.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return map;
	}
}
