// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit;

import java.util.List;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}
}
