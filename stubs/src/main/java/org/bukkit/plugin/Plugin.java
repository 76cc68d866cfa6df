// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.plugin;

public interface Plugin {
}
