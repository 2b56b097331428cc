package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.permissions.Permission;

/**
 * Stand-in for Bukkit's CommandSender: what it is sent is printed to the console.
 */
public class CommandSender {
	private final String name;
	public final Set<String> permissions = new HashSet<>();

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	/**
	 * True where the permission was granted; otherwise its default decides, and the only default
	 * there is, FALSE, grants nobody.
	 */
	public boolean hasPermission(Permission perm) {
		return permissions.contains(perm.getName());
	}
}
