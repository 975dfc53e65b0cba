// Stand-in for NeoForge's config spec: typed values with defaults, read from a `key = value` TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Sets each value the file names and parses within range; the others keep their defaults. */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file)) {
            // Reads each line as key = value after cutting off a # comment. Table headers, arrays
            // and multi-line values are not understood as NeoForge's TOML reading would understand
            // them.
            String[] parts = line.split("#", 2)[0].split("=", 2);
            if (parts.length == 2) {
                String key = parts[0].trim();
                String text = parts[1].trim().replaceAll("^\"|\"$", "");
                values.stream().filter(value -> value.key.equals(key)).forEach(value -> value.parse(text));
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Discards the comment, whereas NeoForge writes it above the value in the file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(new EnumValue<>(key, defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        final String key;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String key, T defaultValue, Function<String, T> parser) {
            this.key = key;
            this.value = defaultValue;
            this.parser = parser;
        }

        /**
         * Returns the default before any load, unlike NeoForge, which throws when the config is
         * not loaded yet.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void parse(String text) {
            try {
                T parsed = parser.apply(text);
                if (parsed != null) {
                    value = parsed;
                }
            } catch (IllegalArgumentException ignored) {
                // An unreadable value keeps the default.
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue, text -> text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue, text -> {
                int parsed = Integer.parseInt(text);
                return parsed >= min && parsed <= max ? parsed : null;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue, text -> {
                double parsed = Double.parseDouble(text);
                return parsed >= min && parsed <= max ? parsed : null;
            });
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String key, E defaultValue) {
            super(key, defaultValue, text -> Enum.valueOf(defaultValue.getDeclaringClass(), text));
        }
    }
}
