// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads one plug-in from its jar or classes folder, its own classes before the server's, and
 * holds what its plugin.yml declares: its name, main class and commands.
 */
public class PluginClassLoader extends URLClassLoader {
	private final Map<String, Object> description;
	private final File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	@SuppressWarnings("unchecked")
	public PluginClassLoader(File file, File serverFolder) throws IOException {
		super(new URL[] { file.toURI().toURL() }, PluginClassLoader.class.getClassLoader());
		try (InputStream in = findResource("plugin.yml").openStream()) {
			this.description = new Yaml().load(in);
		}
		this.dataFolder = new File(serverFolder, "plugins/" + this.description.get("name"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) this.description.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
			this.commands.put(entry.getKey(), new PluginCommand(String.valueOf(entry.getValue().getOrDefault("usage", "/<command>"))));
		}
	}

	public String getMain() {
		return (String) this.description.get("main");
	}

	public File getDataFolder() {
		return this.dataFolder;
	}

	public Map<String, PluginCommand> getCommands() {
		return this.commands;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) {
				return loaded;
			}
			try {
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}
}
