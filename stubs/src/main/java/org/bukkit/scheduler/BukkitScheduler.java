package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler. A repeating task runs on the server's main thread, first after
 * delay ticks, then every period ticks, 50 ms a tick; one that fails is reported and runs again.
 */
public class BukkitScheduler {
	private final ScheduledExecutorService main;

	public BukkitScheduler(ScheduledExecutorService main) {
		this.main = main;
	}

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		main.scheduleAtFixedRate(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}
}
