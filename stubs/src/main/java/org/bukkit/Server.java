// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit;

import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	List<World> getWorlds();

	BukkitScheduler getScheduler();
}
