// Stand-in for Bukkit's PluginDisableEvent, so that the plug-in runs here.
package org.bukkit.event.server;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginDisableEvent extends PluginEvent {

	public PluginDisableEvent(JavaPlugin plugin){
		super(plugin);
	}
}
