// Stand-in for Bukkit's EventPriority, so that the plug-in runs here: handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
	NORMAL,
	HIGHEST
}
