// Stand-in for block sound types: shared constants, told apart by identity.
package net.minecraft.world.level.block;

/**
 * Instances carry no volume, pitch or sounds and differ only by identity, unlike Minecraft's
 * SoundType, which holds the break, step, place, hit and fall sounds.
 */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType SNOW = new SoundType();
    public static final SoundType POWDER_SNOW = new SoundType();
    public static final SoundType GRAVEL = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType WET_GRASS = new SoundType();
    public static final SoundType SAND = new SoundType();
    public static final SoundType LADDER = new SoundType();
    public static final SoundType ANVIL = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();
    public static final SoundType HONEY_BLOCK = new SoundType();
    public static final SoundType BAMBOO = new SoundType();
    public static final SoundType SOUL_SAND = new SoundType();
    public static final SoundType BASALT = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType COPPER = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType SCULK = new SoundType();
    public static final SoundType MUD = new SoundType();
    public static final SoundType SPONGE = new SoundType();
    public static final SoundType WET_SPONGE = new SoundType();
}
