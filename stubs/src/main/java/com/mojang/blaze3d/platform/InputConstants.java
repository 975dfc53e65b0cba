// Stand-in for Mojang's InputConstants: key codes and the keys made from them.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_K = 75;

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        /**
         * Keys hold only a code here; the game's keys also carry a name.
         */
        public Key getOrCreate(int keyCode) {
            return keys.computeIfAbsent(keyCode, Key::new);
        }
    }
}
