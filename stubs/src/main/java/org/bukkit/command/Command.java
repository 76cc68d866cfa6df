// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.command;

/**
 * A command's usage line, where "<command>" stands for the label it was typed as.
 */
public class Command {
	private final String usage;

	public Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return this.usage;
	}
}
