// Stand-in for Bukkit's AsyncPlayerChatEvent, so that the plug-in runs here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {

	private String format = "<%1$s> %2$s"; // %1$s is the sender's name, %2$s the message

	public AsyncPlayerChatEvent(Player player){
		super(player);
	}

	public String getFormat(){
		return format;
	}

	public void setFormat(String format){
		this.format = format;
	}
}
