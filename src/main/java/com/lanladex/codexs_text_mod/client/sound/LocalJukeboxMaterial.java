/*
 * Gives each block sound type three acoustic coefficients: absorption, roughness and treble gain.
 * The acoustics code uses absorption to lower reflectivity and treble on the direct line,
 * roughness to weaken echo, and treble gain to brighten or dull the sound. The table is filled
 * once in the static block and read only through get. Any sound type without an entry gets the
 * default material.
 */
package com.lanladex.codexs_text_mod.client.sound;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.block.SoundType;

public record LocalJukeboxMaterial(float absorption, float roughness, float highFrequencyGain) {
    private static final LocalJukeboxMaterial DEFAULT = new LocalJukeboxMaterial(0.18F, 0.55F, 0.75F);
    /**
     * Keys match by reference, so only these exact SoundType constants are found.
     */
    private static final Map<SoundType, LocalJukeboxMaterial> MATERIALS = new IdentityHashMap<>();

    static {
        put(SoundType.WOOD, 0.25F, 0.45F, 0.55F);
        put(SoundType.STONE, 0.08F, 0.30F, 0.80F);
        put(SoundType.METAL, 0.04F, 0.12F, 0.92F);
        put(SoundType.GLASS, 0.03F, 0.04F, 0.95F);
        put(SoundType.WOOL, 0.88F, 0.90F, 0.12F);
        put(SoundType.SNOW, 0.90F, 0.80F, 0.08F);
        put(SoundType.POWDER_SNOW, 0.96F, 1.00F, 0.03F);
        put(SoundType.GRAVEL, 0.58F, 0.85F, 0.25F);
        put(SoundType.GRASS, 0.55F, 0.82F, 0.18F);
        put(SoundType.WET_GRASS, 0.68F, 0.78F, 0.14F);
        put(SoundType.SAND, 0.65F, 0.88F, 0.15F);
        put(SoundType.LADDER, 0.32F, 0.60F, 0.45F);
        put(SoundType.ANVIL, 0.03F, 0.14F, 0.90F);
        put(SoundType.SLIME_BLOCK, 0.45F, 0.10F, 0.25F);
        put(SoundType.HONEY_BLOCK, 0.55F, 0.15F, 0.18F);
        put(SoundType.BAMBOO, 0.20F, 0.25F, 0.68F);
        put(SoundType.SOUL_SAND, 0.78F, 0.95F, 0.08F);
        put(SoundType.BASALT, 0.08F, 0.38F, 0.72F);
        put(SoundType.NETHERITE_BLOCK, 0.02F, 0.10F, 0.94F);
        // A gain above 1 brightens the sound; the acoustics code clamps results to 1.25.
        put(SoundType.AMETHYST, 0.04F, 0.10F, 1.25F);
        put(SoundType.COPPER, 0.04F, 0.16F, 0.90F);
        put(SoundType.DEEPSLATE, 0.06F, 0.28F, 0.78F);
        put(SoundType.SCULK, 0.92F, 0.72F, 0.10F);
        put(SoundType.MUD, 0.82F, 0.65F, 0.08F);
        put(SoundType.SPONGE, 0.75F, 0.95F, 0.15F);
        put(SoundType.WET_SPONGE, 0.55F, 0.85F, 0.22F);
    }

    /**
     * Returns the default for any unregistered sound type, so callers never get null.
     */
    public static LocalJukeboxMaterial get(SoundType soundType) {
        return MATERIALS.getOrDefault(soundType, DEFAULT);
    }

    /**
     * Registering the same sound type twice would keep only the later values.
     */
    private static void put(SoundType soundType, float absorption, float roughness, float highFrequencyGain) {
        MATERIALS.put(soundType, new LocalJukeboxMaterial(absorption, roughness, highFrequencyGain));
    }
}
