// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityPotionEffectEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Action action;

    public EntityPotionEffectEvent(Entity entity, Action action) {
        this.entity = entity;
        this.action = action;
    }

    public Entity getEntity() { return entity; }

    public Action getAction() { return action; }

    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }
}
