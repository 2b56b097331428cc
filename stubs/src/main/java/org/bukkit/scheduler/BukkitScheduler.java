package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler. A repeating asynchronous task runs on a thread of its own, first
 * after delay ticks, then every period ticks, 50 ms a tick. The server starts it once the plug-in's
 * onEnable has returned.
 */
public class BukkitScheduler {
	private final List<Thread> tasks = new ArrayList<>();

	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		Thread thread = new Thread(() -> {
			try {
				long next = System.currentTimeMillis() + delay * 50;
				while (true) {
					Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
					task.run();
					next += period * 50;
				}
			} catch (InterruptedException e) {
			}
		});
		thread.setDaemon(true);
		tasks.add(thread);
	}

	public void startTasks() {
		for (Thread thread : tasks) {
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
			}
		}
	}

	public void cancelTasks() throws InterruptedException {
		for (Thread thread : tasks) {
			thread.interrupt();
			thread.join();
		}
	}
}
