// Stand-in for Bukkit's PluginEnableEvent, so that the plug-in runs here.
package org.bukkit.event.server;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginEnableEvent extends PluginEvent {

	public PluginEnableEvent(JavaPlugin plugin){
		super(plugin);
	}
}
