// Stand-in for Bukkit's CommandExecutor, so that the plug-in runs here.
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
