// Stand-in for a player's advancement progress: records criteria and announces a completed advancement once.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> done = progress.computeIfAbsent(advancement.id(), key -> new HashSet<>());
        boolean wasDone = done.containsAll(advancement.criteria());
        if (!advancement.criteria().contains(criterion) || !done.add(criterion)) {
            return false;
        }
        if (!wasDone && done.containsAll(advancement.criteria()) && advancement.announce()) {
            String verb = switch (advancement.frame()) {
                case "challenge" -> "completed the challenge";
                case "goal" -> "reached the goal";
                default -> "made the advancement";
            };
            // Only this player gets a literal English line; the game broadcasts a translated
            // message to all players, gated by a gamerule.
            player.displayClientMessage(Component.literal(player.getName().getString() + " has " + verb + " [" + advancement.title().getString() + "]"), false);
        }
        return true;
    }
}
