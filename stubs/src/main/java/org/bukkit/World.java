// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A world's name, its time of day in ticks and the players in it.
 */
public class World {
	private final String name;
	private final List<Player> players = new ArrayList<>();
	private long time;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public long getTime() {
		return this.time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<Player> getPlayers() {
		return this.players;
	}
}
