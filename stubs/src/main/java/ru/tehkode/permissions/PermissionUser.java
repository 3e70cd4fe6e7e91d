// Stand-in for PermissionsEx's PermissionUser, so that the plug-in runs here: prefix and suffix come from plugins/PermissionsEx/permissions.yml.
package ru.tehkode.permissions;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

public class PermissionUser {

	private final String name;

	public PermissionUser(String name){
		this.name = name;
	}

	private String get(String key){
		String value = YamlConfiguration.loadConfiguration(new File("plugins/PermissionsEx/permissions.yml")).getString("users."+name+"."+key);
		return value == null ? "" : value;
	}

	public String getPrefix(){
		return get("prefix");
	}

	public String getSuffix(){
		return get("suffix");
	}
}
