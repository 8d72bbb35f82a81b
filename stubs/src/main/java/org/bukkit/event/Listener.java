// Stand-in for the Bukkit server, not Bukkit: marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
