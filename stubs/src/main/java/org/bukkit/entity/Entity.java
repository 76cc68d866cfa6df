// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
	World getWorld();

	Location getLocation();
}
