// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	BukkitScheduler getScheduler();

	int broadcastMessage(String message);
}
