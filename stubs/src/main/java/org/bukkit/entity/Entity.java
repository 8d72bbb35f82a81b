// Stand-in for the Bukkit server, not Bukkit: players are the only entities here.
package org.bukkit.entity;

public interface Entity {
}
