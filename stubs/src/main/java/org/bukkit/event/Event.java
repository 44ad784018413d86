// Stand-in for the Bukkit API.
package org.bukkit.event;

// Cancellation lives here for brevity; only the events that implement Cancellable are cancelled by anyone.
public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
