// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A configuration kept as a YAML file. Defaults are put into it, where it has no value of its
 * own, once copyDefaults is on, so they are read and saved as its own values.
 */
public class FileConfiguration extends ConfigurationSection {
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();
	private boolean copyDefaults;

	public void addDefaults(Map<String, Object> defaults) {
		this.defaults.putAll(defaults);
		copyMissingDefaults();
	}

	public Options options() {
		return this.options;
	}

	private void copyMissingDefaults() {
		if (this.copyDefaults) {
			for (Map.Entry<String, Object> entry : this.defaults.entrySet()) {
				if (get(entry.getKey()) == null) {
					set(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	public void load(File file) throws IOException {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(reader);
			if (data instanceof Map) {
				putAll((Map<?, ?>) data);
			}
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(dumperOptions).dump(toMap(), writer);
		}
	}

	public class Options {
		public Options copyDefaults(boolean value) {
			FileConfiguration.this.copyDefaults = value;
			copyMissingDefaults();
			return this;
		}
	}
}
