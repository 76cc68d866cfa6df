// Stand-in for the server API, written from what the plug-in calls; not the real server API.
package org.bukkit.command;

import org.bukkit.block.Block;

public interface BlockCommandSender extends CommandSender {
	Block getBlock();
}
