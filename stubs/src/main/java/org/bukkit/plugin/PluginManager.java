// Stand-in for Bukkit's PluginManager, so that the plug-in runs here: it loads each plugin.yml's plug-in and hands events on.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

	private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>(); // by plugin.yml name, in load order
	private final Map<String, Command> commands = new HashMap<String, Command>(); // every plug-in's commands
	private final Set<JavaPlugin> enabled = new HashSet<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>(); // in EventPriority order

	@SuppressWarnings("unchecked")
	public void load(Server server) throws Exception {
		// Every plug-in is created before the first one is enabled.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Plug-ins load in the order the class loader lists plugin.yml resources, while Bukkit
		// orders them by their depend and softdepend entries.
		for(URL url : Collections.list(loader.getResources("plugin.yml"))){
			Map<String, Object> yml;
			try(InputStream in = url.openStream()){
				yml = new Yaml().load(in);
			}
			JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
			Map<String, Command> own = new HashMap<String, Command>();
			for(String name : ((Map<String, Object>) yml.getOrDefault("commands", Collections.emptyMap())).keySet()){
				own.put(name, new Command(name));
			}
			commands.putAll(own);
			plugin.init(new PluginDescriptionFile(String.valueOf(yml.get("version"))), server, own);
			plugins.put((String) yml.get("name"), plugin);
		}
		for(JavaPlugin plugin : plugins.values()){
			setEnabled(plugin, true);
		}
	}

	public JavaPlugin getPlugin(String name){
		return plugins.get(name);
	}

	public Command getCommand(String name){
		return commands.get(name.toLowerCase());
	}

	public void setEnabled(JavaPlugin plugin, boolean enable){
		if(enable && enabled.add(plugin)){
			plugin.onEnable();
			callEvent(new PluginEnableEvent(plugin));
		} else if(!enable && enabled.remove(plugin)){
			// Bukkit calls the plug-in's onDisable before this event and then unregisters its
			// listeners; here no onDisable is called.
			callEvent(new PluginDisableEvent(plugin));
			handlers.removeIf(handler -> handler.plugin() == plugin);
		}
	}

	public boolean isPluginEnabled(JavaPlugin plugin){
		return enabled.contains(plugin);
	}

	/**
	 * Bukkit refuses to register listeners for a plug-in that is not enabled; this stub makes no
	 * such check.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin){
		for(Method method : listener.getClass().getMethods()){
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if(annotation != null){
				handlers.add(new Handler(plugin, listener, method, annotation.priority()));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	public void callEvent(Object event){
		// An event goes to each handler whose parameter type it is.
		for(Handler handler : handlers){
			if(handler.method().getParameterTypes()[0].isInstance(event)){
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
