// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
	Location getLocation();
}
