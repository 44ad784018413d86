// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import standin.StandInServer;

public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public void enablePlugin(Plugin plugin) {
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            StandInServer.error(e);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                handlers.add(Map.entry(listener, m));
            }
        }
    }

    /**
     * Handlers run in registration order and still run for cancelled events; Bukkit orders them by
     * priority and can skip cancelled ones.
     */
    public void callEvent(Event event) {
        for (int i = 0; i < handlers.size(); i++) {
            Map.Entry<Listener, Method> h = handlers.get(i);
            if (!h.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.getValue().invoke(h.getKey(), event);
            } catch (Throwable e) {
                StandInServer.error(e);
            }
        }
    }
}
