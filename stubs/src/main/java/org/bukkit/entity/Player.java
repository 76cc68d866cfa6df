// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Player extends Entity {
	void playSound(Location location, String sound, float volume, float pitch);
}
