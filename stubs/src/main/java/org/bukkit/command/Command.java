// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.command;

/**
 * A command's name and its usage line, where "<command>" stands for the label it was typed as.
 */
public class Command {
	private final String name;
	private final String usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return this.name;
	}

	public String getUsage() {
		return this.usage;
	}
}
