/* Stand-in for the server API (see README). */
package org.bukkit.event;

/** The cancelled flag sits here for brevity; only Cancellable events expose it to the server. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled()                { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    public String getEventName()                { return getClass().getSimpleName(); }
}
