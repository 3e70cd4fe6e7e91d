// Stand-in for Bukkit's Player, so that the plug-in runs here.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Bukkit's Player is an interface; here it is a class.
 */
public class Player extends CommandSender {

	private String customName;
	private String playerListName;

	public Player(String name){
		super(name);
	}

	public String getCustomName(){
		return customName;
	}

	public void setCustomName(String customName){
		this.customName = customName;
	}

	public String getPlayerListName(){
		return playerListName;
	}

	public void setPlayerListName(String playerListName){
		this.playerListName = playerListName;
	}
}
