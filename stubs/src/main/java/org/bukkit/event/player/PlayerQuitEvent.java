// Stand-in for Bukkit's PlayerQuitEvent, so that the plug-in runs here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

	private String quitMessage;

	public PlayerQuitEvent(Player player){
		super(player);
		quitMessage = player.getName()+" left the game";
	}

	public String getQuitMessage(){
		return quitMessage;
	}

	public void setQuitMessage(String quitMessage){
		this.quitMessage = quitMessage;
	}
}
