// Stand-in for a Minecraft server, so that the plug-in runs here: it starts the plug-ins and its console plays players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

/**
 * Bukkit's Server is an interface implemented by the server software; here it is a class whose
 * constructor loads and enables the plug-ins.
 */
public class Server {

	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<String, Player>(); // kept by name across quit and join
	private final Set<Player> online = new LinkedHashSet<Player>();
	private final CommandSender console = new CommandSender("CONSOLE");

	public Server() throws Exception {
		new File("plugins").mkdir(); // where a server keeps its plug-ins and their files
		pluginManager.load(this);
	}

	public static void main(String[] args) throws Exception {
		// Colour codes are printed as they are, whatever the machine's locale.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Server server = new Server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			try {
				server.run(line);
			} catch (RuntimeException e) {
				// A mistyped line is reported and the console goes on.
				e.printStackTrace();
			}
		}
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers(){
		return online;
	}

	public void run(String line){
		String[] words = line.split(" ");
		String target = words.length > 1 ? words[1] : "";
		Player player;
		switch(words[0]){
		case "join":
			player = players.computeIfAbsent(target, Player::new);
			online.add(player);
			player.setPlayerListName(player.getName()); // as a server's tab list does at login
			PlayerJoinEvent join = new PlayerJoinEvent(player);
			pluginManager.callEvent(join);
			print(join.getJoinMessage());
			break;
		case "quit":
			if((player = online(target)) != null){
				PlayerQuitEvent quit = new PlayerQuitEvent(player);
				pluginManager.callEvent(quit);
				print(quit.getQuitMessage());
				online.remove(player);
			}
			break;
		case "perm":
			if((player = online(target)) != null){
				player.grant(words[2]);
			}
			break;
		case "die":
			if((player = online(target)) != null){
				pluginManager.callEvent(new PlayerDeathEvent(player));
			}
			break;
		case "move":
			if((player = online(target)) != null){
				pluginManager.callEvent(new PlayerMoveEvent(player));
			}
			break;
		case "enable":
		case "disable":
			pluginManager.setEnabled(pluginManager.getPlugin(target), words[0].equals("enable"));
			break;
		case "list":
			for(Player p : online){
				System.out.println(p.getName()+" listed as "+p.getPlayerListName());
			}
			break;
		default:
			if(line.startsWith("/")){
				command(console, words, 0);
			} else if((player = online(words[0])) != null){
				if(target.startsWith("/")){
					command(player, words, 1);
				} else {
					String text = line.substring(words[0].length() + 1);
					AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player);
					pluginManager.callEvent(chat);
					// Bukkit formats the chat line with the player's display name, whereas this
					// stub passes getName().
					System.out.println(String.format(chat.getFormat(), player.getName(), text));
				}
			}
		}
	}

	private Player online(String name){
		Player player = players.get(name);
		if(!online.contains(player)){
			System.out.println(name+" is not online");
			return null;
		}
		return player;
	}

	private void command(CommandSender sender, String[] words, int at){
		String label = words[at].substring(1);
		pluginManager.getCommand(label).execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
	}

	private void print(String message){
		if(message != null){
			System.out.println(message);
		}
	}
}
