// Stand-in for the Bukkit API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends Event implements Cancellable {
    private final Entity entity;
    private final PotionEffect oldEffect, newEffect;
    private final Action action;

    public EntityPotionEffectEvent(Entity entity, PotionEffect oldEffect, PotionEffect newEffect, Action action) {
        this.entity = entity;
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
        this.action = action;
    }

    public Entity getEntity() { return entity; }

    public PotionEffect getOldEffect() { return oldEffect; }

    public PotionEffect getNewEffect() { return newEffect; }

    public Action getAction() { return action; }

    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }
}
