package org.bukkit.permissions;

/**
 * Stand-in for Bukkit's PermissionDefault: FALSE grants a permission to nobody who was not given it.
 */
public enum PermissionDefault {
	FALSE
}
