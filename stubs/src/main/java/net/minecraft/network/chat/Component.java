// Stand-in for chat text: literal or translated through the lang files on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;
    private final boolean translate;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public String getString() {
        if (!translate) {
            return text;
        }
        String pattern = language().getOrDefault(text, text);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        // String.format takes any Java format spec; the game supports only %s and %1$s style and
        // falls back to the key when a pattern fails.
        return String.format(pattern, values);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            // The game's own lang file, then the mod's.
            for (String namespace : new String[] {"minecraft", "codexs_text_mod"}) {
                URL url = Component.class.getClassLoader().getResource("assets/" + namespace + "/lang/en_us.json");
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    language.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {
                    }.getType()));
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        }
        return language;
    }

    @Override
    public String toString() {
        // This gives the resolved text; the game's components print their structure instead.
        return getString();
    }
}
