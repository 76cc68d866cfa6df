// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.command;

import java.util.List;

/**
 * A command from a plug-in's plugin.yml, handed to the executor and tab completer the plug-in sets.
 */
public class PluginCommand extends Command {
	private CommandExecutor executor;
	private TabCompleter tabCompleter;

	public PluginCommand(String usage) {
		super(usage);
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter tabCompleter) {
		this.tabCompleter = tabCompleter;
	}

	/**
	 * False, as from an executor that rejects the arguments, means the usage should be shown.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) {
		return this.executor != null && this.executor.onCommand(sender, this, label, args);
	}

	public List<String> tabComplete(CommandSender sender, String label, String[] args) {
		return this.tabCompleter == null ? List.of() : this.tabCompleter.onTabComplete(sender, this, label, args);
	}
}
