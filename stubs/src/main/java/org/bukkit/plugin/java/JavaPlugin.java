// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A plug-in's main class, constructed through its PluginClassLoader, which already knows its data
 * folder, plugins/<name>, and its commands.
 */
public abstract class JavaPlugin implements Plugin {
	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private FileConfiguration config;

	public File getDataFolder() {
		return this.loader.getDataFolder();
	}

	/**
	 * Read from config.yml in the data folder on first use.
	 */
	public FileConfiguration getConfig() {
		if (this.config == null) {
			this.config = new FileConfiguration();
			File file = new File(getDataFolder(), "config.yml");
			if (file.exists()) {
				try {
					this.config.load(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return this.config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PluginCommand getCommand(String name) {
		return this.loader.getCommands().get(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
