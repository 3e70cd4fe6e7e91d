// Stand-in for the PermissionsEx plug-in, so that the plug-in runs here; the stand-in server loads it from its plugin.yml.
package ru.tehkode.permissions.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx extends JavaPlugin {

	private static PermissionsEx plugin; // the loaded instance

	public PermissionsEx(){
		plugin = this;
	}

	public static PermissionsEx getPlugin(){
		return plugin;
	}

	public static PermissionUser getUser(Player player){
		return new PermissionUser(player.getName());
	}
}
