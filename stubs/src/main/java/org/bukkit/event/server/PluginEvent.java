// Stand-in for Bukkit's PluginEvent, so that the plug-in runs here.
package org.bukkit.event.server;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginEvent {

	private final JavaPlugin plugin;

	public PluginEvent(JavaPlugin plugin){
		this.plugin = plugin;
	}

	public JavaPlugin getPlugin(){
		return plugin;
	}
}
