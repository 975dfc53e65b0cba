// Stand-in for a loaded advancement: its id, criteria, frame, title and whether it is announced.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Set<String> criteria, String frame, Component title, boolean announce) {
}
