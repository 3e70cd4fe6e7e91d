// Stand-in for Bukkit's CommandSender, so that the plug-in runs here; the console is one named CONSOLE.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

public class CommandSender {

	private final String name;
	private final Set<String> permissions = new HashSet<String>(); // granted nodes, in lower case

	public CommandSender(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void sendMessage(String message){
		System.out.println("[to "+name+"] "+message);
	}

	public void grant(String node){
		permissions.add(node.toLowerCase());
	}

	public boolean hasPermission(String node){
		return permissions.contains(node.toLowerCase());
	}
}
