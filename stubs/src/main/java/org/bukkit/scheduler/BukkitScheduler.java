// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.TreeMap;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

public class BukkitScheduler {
    private final TreeMap<Long, Runnable> tasks = new TreeMap<>();
    private long tick, count;

    // Keys order the tasks by due tick, then by scheduling order.
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.put((tick + Math.max(1, delay)) << 32 | count, task);
        return (int) count++;
    }

    // Not in the real API: the stand-in server's clock.
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            while (!tasks.isEmpty() && tasks.firstKey() >> 32 <= tick) {
                try {
                    tasks.pollFirstEntry().getValue().run();
                } catch (Throwable e) {
                    StandInServer.error(e);
                }
            }
        }
    }
}
