// Stand-in for Bukkit's PlayerJoinEvent, so that the plug-in runs here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

	private String joinMessage;

	public PlayerJoinEvent(Player player){
		super(player);
		joinMessage = player.getName()+" joined the game";
	}

	public String getJoinMessage(){
		return joinMessage;
	}

	public void setJoinMessage(String joinMessage){
		this.joinMessage = joinMessage;
	}
}
