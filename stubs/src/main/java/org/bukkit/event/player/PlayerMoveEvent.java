// Stand-in for Bukkit's PlayerMoveEvent, so that the plug-in runs here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {

	public PlayerMoveEvent(Player player){
		super(player);
	}
}
