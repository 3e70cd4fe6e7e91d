// Stand-in for Bukkit's Listener, so that the plug-in runs here.
package org.bukkit.event;

public interface Listener {
}
