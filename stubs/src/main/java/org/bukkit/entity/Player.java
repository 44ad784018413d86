// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.StandInServer;

public class Player implements HumanEntity, OfflinePlayer {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private Location location;

    public Player(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public boolean isOnline() { return Bukkit.getServer().getOnlinePlayers().contains(this); }

    @Override
    public Player getPlayer() { return isOnline() ? this : null; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location; }

    /**
     * Only stores the location and returns true, with no event; Bukkit fires a teleport event that
     * can cancel the move.
     */
    public boolean teleport(Location l) {
        location = l;
        return true;
    }

    @Override
    public void sendMessage(String message) { StandInServer.out("[" + name + "] " + message); }

    @Override
    public boolean hasPermission(String node) { return StandInServer.get().allowed(this, node); }

    public boolean isOp() { return StandInServer.get().ops.contains(name); }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    /**
     * Returns nothing and prints what was opened, where Bukkit returns an InventoryView.
     */
    public void openInventory(Inventory i) {
        closeInventory();
        StandInServer.get().open.put(this, i);
        Location l = i.getLocation();
        StandInServer.out(l == null ? "[gui] " + name + " " + i.getTitle() + ": " + i : "[open] " + name + " " + l.getWorld().getBlockAt(l).getType() + ": " + i);
    }

    public void closeInventory() {
        Inventory i = StandInServer.get().open.remove(this);
        if (i != null) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, i));
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return change(effect.getType(), effect, effects.containsKey(effect.getType()) ? Action.CHANGED : Action.ADDED);
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.containsKey(type)) change(type, null, Action.REMOVED);
    }

    // Not in the real API: milk and death.
    public void clearEffects() {
        for (PotionEffectType t : List.copyOf(effects.keySet())) change(t, null, Action.CLEARED);
    }

    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    private boolean change(PotionEffectType type, PotionEffect effect, Action action) {
        // The event holds only the entity and the action, without the old effect, new effect and
        // cause that Bukkit's event carries.
        EntityPotionEffectEvent e = new EntityPotionEffectEvent(this, action);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return false;
        if (effect == null) effects.remove(type);
        else effects.put(type, effect);
        StandInServer.out("[effect] " + name + (effect == null ? " -" : " +") + type.getName());
        return true;
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder b = new StringBuilder("[" + name + "] ");
            for (BaseComponent c : components) {
                b.append(c.toPlainText());
                if (c.getClickEvent() != null) b.append(" [run: ").append(c.getClickEvent().getValue()).append(']');
            }
            StandInServer.out(b.toString());
        }
    }
}
