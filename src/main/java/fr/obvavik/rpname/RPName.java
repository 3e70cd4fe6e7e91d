package fr.obvavik.rpname;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class RPName extends JavaPlugin implements CommandExecutor, Listener {
	
	protected static final Logger LOGGER = Logger.getLogger("RPName"); // Set the Logger to the "RPName" tag

	protected File configFile; // object of the config file
	protected FileConfiguration config; // object to interact with the config file
	protected File langFile; // object of the language file
	protected FileConfiguration lang; // object to interact with the language file
	protected File nameUsed; // object of the file that contain the name that are already used on the server
	protected FileWriter fw; // object to write in the nameUsed file
	protected FileReader fr; // object to read the nameUsed file
	protected HashMap<Player, List<String>> names; // names each player has lost, so they can't be taken again by the same player
	protected boolean isPexEnabled;

	public void onEnable(){
		// This method is called everytime that the server enable or reload the RPName plugin
		// Initialize here all the things that are used by the plugin
		
		LOGGER.setParent(Logger.getGlobal());
		this.getCommand("setname").setExecutor(this);
		this.getCommand("resetname").setExecutor(this);

		this.getServer().getPluginManager().registerEvents(this, this);

		// The folder must exist before createNewFile is called on files inside it.
		File configFolder = new File("plugins/RPName");
		configFolder.mkdir();



		/* ----- Start compute config.yml ----- */
		configFile = new File("plugins/RPName/config.yml");
		if(!configFile.exists()){
			try {
				configFile.createNewFile();

				config = YamlConfiguration.loadConfiguration(configFile);
				config.set("version", getDescription().getVersion()); // Set the current version to avoid problem in the futures plugins update
				config.set("lang", "en_UK"); // Set the lang saved file to avoid the config modification when a new version is released
				config.set("maxNameLenght", 15);
				config.set("deathRemoveName", true);
				config.set("join.enabled", true);
				config.set("join.message", "{PLAYERNAME} wake up !");
				config.set("join.color", "e");
				config.set("leave.enabled", true);
				config.set("leave.message", "{PLAYERNAME} fall asleep !");
				config.set("leave.color", "e");
				config.save(configFile);
			} catch (IOException e) {
				LOGGER.severe("[RPName]Can't create config file. The plugin will probably have lots of problem.");
				e.printStackTrace();
			}
		} else {
			config = YamlConfiguration.loadConfiguration(configFile);
			// On any version change these keys are reset to their defaults, overwriting edited
			// values; "lang" and "maxNameLenght" are left as they are.
			if(!config.contains("version") || !config.getString("version").equalsIgnoreCase(this.getDescription().getVersion())){
				// Each time the version is upgraded, add the entry here
				config.set("version", this.getDescription().getVersion());
				config.set("deathRemoveName", true);
				config.set("join.enabled", true);
				config.set("join.message", "{PLAYERNAME} wake up !");
				config.set("join.color", "e");
				config.set("leave.enabled", true);
				config.set("leave.message", "{PLAYERNAME} fall asleep !");
				config.set("leave.color", "e");
				try {
					config.save(configFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/* ----- End compute config.yml ----- */
		/* ----- Start compute {lang}.yml ----- */
		langFile = new File("plugins/RPName/"+config.getString("lang")+".yml");
		if(!langFile.exists()){
			try {
				langFile.createNewFile();
				
				lang = YamlConfiguration.loadConfiguration(langFile);
				lang.set("version", getDescription().getVersion()); // Set the current version to avoid problem in the futures plugins update
				lang.set("error.noPermission", "You don't have permission to do that !");
				lang.set("error.nameAlreadyUsed", "The name you want to take is already used ! Please find another name.");
				lang.set("error.alreadyHaveName", "You already have a name !");
				lang.set("error.badUse","Bad command use ! You have to do /setname <new name> to take a new RP name ! (you can't use spaces in your name)");
				lang.set("error.noName","You don't have a name so you can't delete it !");
				lang.set("error.consoleError", "Sorry, but you can't use this command when you're in the console !");
				lang.set("error.errorOccurredCreateName", "An error occurred while trying to create the name !");
				lang.set("error.errorOccurredDeleteName", "An error occurred while trying to delete the name !");
				lang.set("error.maxNameLenghtReached", "The max name lenght is {MAX_LENGHT} !");
				lang.set("error.targetPlayerOffline", "The player you specified is offline !");
				lang.set("error.targetPlayerNoName", "The player you specified doesn't have name !");
				lang.set("success.createName", "Name created with success !");
				lang.set("success.deleteName", "Name deleted with success !");
				lang.set("information.nameLost", "You lost your name when you died ! Please take another name.");
				
				lang.save(langFile);
			} catch (IOException e) {
				LOGGER.severe("[RPName]Can't create lang file. The plugin will probably have lots of problem.");
				e.printStackTrace();
			}
		} else {
			lang = YamlConfiguration.loadConfiguration(langFile);
			if(!lang.contains("version") || !lang.getString("version").equalsIgnoreCase(this.getDescription().getVersion())){
				// Each time the version is upgraded, add the entry here
				lang.set("version", this.getDescription().getVersion());
				lang.set("information.nameLost", "You lost your name when you were dead ! Please take another name.");
				try {
					lang.save(langFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/* ----- End compute {lang}.yml ----- */
		/* ----- Start compute names.txt ----- */
		nameUsed = new File("plugins/RPName/names.txt");
		if(!nameUsed.exists()){
			try {
				nameUsed.createNewFile();
			} catch (IOException e) {
				LOGGER.severe("[RPName]Can't create names file. The plugin will probably have lots of problem.");
				e.printStackTrace();
			}
		}
		/* ----- End compute names.txt ----- */
		
		if(this.getServer().getPluginManager().isPluginEnabled(PermissionsEx.getPlugin())){
			this.isPexEnabled = true;
		}
		
		// The history lives only in memory, so every enable or reload starts it empty.
		names = new HashMap<Player, List<String>>(); // Initialize the HashMap<Player, List<String>>
	}
	
	@EventHandler
	public void onPluginIsEnabled(PluginEnableEvent e){
		// This method is called when a plugin start / reload.
		
		if(e.getPlugin().equals(PermissionsEx.getPlugin())){
			// PEX has been enabled, so the variable is set to true
			// Allow us to handle differently when PEX is installed or not
			this.isPexEnabled = true;
		}
	}
	
	@EventHandler
	public void onPluginIsDisabled(PluginDisableEvent e){
		// This method is called when a plugin stop / restart
		
		if(e.getPlugin().equals(PermissionsEx.getPlugin())){
			// PEX has been disabled, so the variable is set to false
			this.isPexEnabled = false;
		}
	}
	
	@EventHandler
    public void onDeath(PlayerDeathEvent e)
	{
		// This method is called when a player die somewhere on the server
		
		// If the deathRemoveName is set to false, don't remove the name of the player
		if(config.getBoolean("deathRemoveName"))
		{
			Player p = e.getEntity();
			// The name is kept here because it is cleared below but still has to be added to the
			// player's history.
			String deletedName = p.getCustomName(); // Save the dead player name to add its previous name to the HashMap names
			if(p.getCustomName() != null)
			{
				String content = read();
				// Every entry is stored as the name followed by "\n", so removal must match a whole
				// line and leave a longer name that ends the same way.
				content = ("\n"+content).replace("\n"+p.getCustomName()+"\n", "\n").substring(1);
				try {
					// The file is rewritten before the name is cleared; if the write fails, the
					// player keeps the name and the file still lists it.
					replace(content);
					p.setCustomName(null);
					// The list name goes back to the account name once the custom name is gone.
					p.setPlayerListName(p.getName());
					// A player's history only grows; wasNameUsedBy checks it, so a name lost on
					// death can't be taken again by the same player.
					if (names.containsKey(p)) {
						List<String> namesUsed = names.get(p);
						namesUsed.add(deletedName);
						names.put(p, namesUsed);
					} else{
						List<String> namesUsed = new LinkedList<String>();
						namesUsed.add(deletedName);
						names.put(p, namesUsed);
					}
					p.sendMessage("§4"+lang.getString("information.nameLost")); // Inform the player that he/she has lost his/her name
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * HIGHEST runs after the lower priorities, so the format edited here is the one other
	 * listeners have already built.
	 */
	@EventHandler (priority = EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent e)
	{
		// This method is called when a player talk in a chat

		if(e.getPlayer().getCustomName() != null) {
			String format = e.getFormat();
			// The chat format is a String.format pattern, so a "%" left in the name would be read
			// as a format specifier; doubling it keeps it literal, e.g. "50%" becomes "50%%".
			String customName = e.getPlayer().getCustomName().replace("%", "%%");
			// "%1$s" is the sender-name slot of the format; if a format lacks it, the format is
			// set back unchanged and the account name is never swapped.
			if(format.contains("%1$s")){
				
				if(this.isPexEnabled){
					// Replace each "&" by the color char
					String prefix = PermissionsEx.getUser(e.getPlayer()).getPrefix();
					String suffix = PermissionsEx.getUser(e.getPlayer()).getSuffix();
					// "&" is turned into "§" so color codes written in PEX prefixes and suffixes
					// show in chat.
					prefix = prefix.replace("&", "§");
					suffix = suffix.replace("&", "§");
					format = format.replace("%1$s", prefix+customName+suffix);
				}
				else {
					format = format.replace("%1$s", customName);
				}
			}
			
			e.setFormat(format);
		}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// This method is called each time a player do a command
		// There is 2 commands :
		// - setname : to create a rp name
		// - resetname : to delete a rp name
		
		if(!(sender instanceof Player))
		{
		    // If the player who want to use the command is in console, send a message and refuse to do the command
		    // Because in console, the sender is not a Player
			sender.sendMessage("§4"+lang.getString("error.consoleError"));
		}
		else if(command.getName().equalsIgnoreCase("setName")) {
				if(sender.hasPermission("rpname.setName")) {
					if(args.length == 1) {
						if(((Player) sender).getCustomName() == null) {
							// Check if the new name is already used and if the player was never using this name
							if(!checkExistanceFor(args[0]) && !wasNameUsedBy((Player) sender, args[0])) {
								// Check if the new name lenght is not greater than the maxNameLenght setted in the config file
								if(args[0].length() <= config.getInt("maxNameLenght")) {
									try {
										// The name is appended to the file before it is applied,
										// so a failed write leaves the player without a name
										// rather than holding one the file doesn't list.
										write(args[0]+"\n");
										((Player) sender).setCustomName(args[0]);
										((Player) sender).setPlayerListName(args[0]);
										sender.sendMessage("§2"+lang.getString("success.createName"));
									} catch (IOException e) {
										sender.sendMessage("§4"+lang.getString("error.errorOccurredCreateName"));
										e.printStackTrace();
									}
								} else {
									sender.sendMessage("§4"+lang.getString("error.maxNameLenghtReached").replace("{MAX_LENGHT}", String.valueOf(config.getInt("maxNameLenght"))));
								}
							} else {
								sender.sendMessage("§4"+lang.getString("error.nameAlreadyUsed"));
							}
						} else {
							sender.sendMessage("§4"+lang.getString("error.alreadyHaveName"));
						}
					} else {
						sender.sendMessage("§4"+lang.getString("error.badUse"));
					} 
				} else {
					sender.sendMessage("§4"+lang.getString("error.noPermission"));
				}
			}
		else if(command.getName().equalsIgnoreCase("resetname")) {
			if(args.length == 0)
			{
				if(sender.hasPermission("rpname.resetName"))
				{
					Player p = (Player) sender;
					// Check if the player has a name
					if(p.getCustomName() != null)
					{
						String content = read();
						content = ("\n"+content).replace("\n"+p.getCustomName()+"\n", "\n").substring(1);
						try {
							replace(content);
							p.setCustomName(null);
							p.setPlayerListName(p.getName());
							p.sendMessage("§2"+lang.getString("success.deleteName"));
						} catch (IOException e) {
							p.sendMessage("§4"+lang.getString("error.errorOccurredDeleteName") );
							e.printStackTrace();
						}
					}
					else
					{
						sender.sendMessage("§4"+lang.getString("error.noName"));
					}
				}
				else
				{
					sender.sendMessage("§4"+lang.getString("error.noPermission"));
				}
			}
			else if(args.length == 1)
			{
				if(sender.hasPermission("rpname.resetName.others"))
				{
					Player p = null;
					// Loop in every player online
					for(Iterator<? extends Player> it = this.getServer().getOnlinePlayers().iterator(); it.hasNext();)
					{
						p = it.next();
						// Player names are matched ignoring case.
						if(p.getName().equalsIgnoreCase(args[0])) {
							break;
						}
						p = null;
					}
					
					// If the target player is online
					if(p != null) {
						// If the target player has a name
						if(p.getCustomName() != null)
						{
							String content = read();
							content = ("\n"+content).replace("\n"+p.getCustomName()+"\n", "\n").substring(1);
							try {
								replace(content);
								p.setCustomName(null);
								p.setPlayerListName(p.getName());
								sender.sendMessage("§2"+lang.getString("success.deleteName"));
							} catch (IOException e) {
								sender.sendMessage("§4"+lang.getString("error.errorOccurredDeleteName"));
								e.printStackTrace();
							}
						}
						else
						{
							sender.sendMessage("§4"+lang.getString("error.targetPlayerNoName"));
						}
					}
					else {
						sender.sendMessage("§4"+lang.getString("error.targetPlayerOffline"));
					}
				}
				else 
				{
					sender.sendMessage("§4"+lang.getString("error.noPermission"));
				}
			}
		}
		
		// Returning true on every path means Bukkit never shows the command's usage text; all
		// errors are reported by the messages above.
		return true;
	}
	
	protected boolean checkExistanceFor(String customName)
	{
		// This method check (ignore case) if the name is already in the file of the names
		String content = read();
		// The match ignores case and takes whole lines only, so a part of a longer name is free.
		return StringUtils.containsIgnoreCase("\n"+content, "\n"+customName+"\n");
	}
	
	protected void write(String text) throws IOException
	{
		// Open the fw in append mode and then write the text in the file
		fw = new FileWriter(nameUsed, true);
		fw.write(text);
		fw.close();
	}
	
	protected void replace(String text) throws IOException
	{
		// Open the fw and replace the entire content of the file by the text
		fw = new FileWriter(nameUsed, false);
		fw.write(text);
		fw.close();
	}
	
	protected String read()
	{
		// This method return the content of the names file
		try {
			fr = new FileReader(nameUsed);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		int c = 0;
		String content = "";
		try {
			// The file is read one character at a time; an empty file yields "".
			while((c = fr.read()) != -1)
			{
				content += (char) c;
			}
			fr.close();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached only after an IOException, returning whatever was read before it.
		return content;
	}
	
	public boolean wasNameUsedBy(Player p, String name)
	{
		// This method returns whether the player already had this name before (ignore case)
		if(!names.containsKey(p)) {
			return false;
		}
		List<String> namesUsed = names.get(p);
		for(int i = 0; i < namesUsed.size(); i++)
		{
			if(name.equalsIgnoreCase(namesUsed.get(i))){
				return true;
			}
		}
		return false;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PlayerJoinEvent e){
		// This method is called when a player join in the server
		
		Player p = e.getPlayer();
		if(p.getCustomName() != null)
		{
			if(config.getBoolean("join.enabled"))
			{
				// The color entry is a single code appended to "§", e.g. "e" gives "§e".
				e.setJoinMessage("§"+config.getString("join.color")+config.getString("join.message").replace("{PLAYERNAME}", p.getCustomName()));
			}
		}
		else
		{
			if(config.getBoolean("join.enabled"))
			{
				// Without a custom name, {PLAYERNAME} is filled with the account name.
				e.setJoinMessage("§"+config.getString("join.color")+config.getString("join.message").replace("{PLAYERNAME}", p.getName()));
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onLeave(PlayerQuitEvent e){
		// This method is called when a player quit the server
		
		Player p = e.getPlayer();
		if(p.getCustomName() != null)
		{
			if(config.getBoolean("leave.enabled"))
			{
				e.setQuitMessage("§"+config.getString("leave.color")+config.getString("leave.message").replace("{PLAYERNAME}", p.getCustomName()));
			}
		}
		else
		{
			if(config.getBoolean("leave.enabled"))
			{
				e.setQuitMessage("§"+config.getString("leave.color")+config.getString("leave.message").replace("{PLAYERNAME}", p.getName()));
			}
		}
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e)
	{
		// This method is called everytime a player move (walk / fly)
		// It is used to check if the CustomName is the same than the PlayerListName
		// In case of the name do not fit, it will be change to the correct one
		Player p = e.getPlayer();
		if(p.getCustomName() != null)
		{
			// The comparison ignores case, so a list name that differs from the custom name only
			// in case is left as it is.
			if(!p.getPlayerListName().equalsIgnoreCase(p.getCustomName()))
			{
				p.setPlayerListName(p.getCustomName());
			}
		}
	}

}
