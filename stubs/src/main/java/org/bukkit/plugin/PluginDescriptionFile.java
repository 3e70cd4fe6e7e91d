// Stand-in for Bukkit's PluginDescriptionFile, so that the plug-in runs here: what its plugin.yml says.
package org.bukkit.plugin;

public class PluginDescriptionFile {

	private final String version;

	public PluginDescriptionFile(String version){
		this.version = version;
	}

	public String getVersion(){
		return version;
	}
}
