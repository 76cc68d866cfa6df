// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
