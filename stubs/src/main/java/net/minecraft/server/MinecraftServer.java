// Stand-in for the integrated server: its work queue, advancements and tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    public final ServerLevel overworld = new ServerLevel();

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, then ticks the level. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        overworld.tick();
    }
}
