package org.bukkit.permissions;

/**
 * Stand-in for Bukkit's Permission.
 */
public class Permission {
	private final String name;

	/**
	 * The default value is ignored here, unlike Bukkit, which keeps it.
	 */
	public Permission(String name, PermissionDefault defaultValue) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
