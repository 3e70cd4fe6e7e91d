// Stand-in for Bukkit's JavaPlugin, so that the plug-in runs here; the stand-in server hands it what it needs.
package org.bukkit.plugin.java;

import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {

	private PluginDescriptionFile description;
	private Server server;
	private Map<String, Command> commands;

	public void init(PluginDescriptionFile description, Server server, Map<String, Command> commands){
		this.description = description;
		this.server = server;
		this.commands = commands;
	}

	public void onEnable(){
	}

	public PluginDescriptionFile getDescription(){
		return description;
	}

	public Server getServer(){
		return server;
	}

	public Command getCommand(String name){
		return commands.get(name);
	}
}
