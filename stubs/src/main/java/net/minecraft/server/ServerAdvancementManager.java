// Stand-in for the server's advancements: reads an advancement's JSON by id from the class path.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public AdvancementHolder get(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject display = json.getAsJsonObject("display");
            // The file is read on each call, and a missing display or a title without translate
            // throws NullPointerException, where the game accepts both.
            return new AdvancementHolder(id, json.getAsJsonObject("criteria").entrySet().stream().map(java.util.Map.Entry::getKey).collect(java.util.stream.Collectors.toSet()),
                    display.has("frame") ? display.get("frame").getAsString() : "task",
                    Component.translatable(display.getAsJsonObject("title").get("translate").getAsString()),
                    !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
