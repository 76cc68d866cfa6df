// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/**
	 * Runs the task after delay ticks, then every period ticks, on the server's tick.
	 */
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
