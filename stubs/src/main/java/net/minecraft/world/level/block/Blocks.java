// Stand-in for the blocks the host builds with.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(SoundType.STONE, false);
    public static final Block STONE = new Block(SoundType.STONE, true);
    public static final Block GLASS = new Block(SoundType.GLASS, true);
    public static final Block WHITE_WOOL = new Block(SoundType.WOOL, true);
    public static final Block OAK_PLANKS = new Block(SoundType.WOOD, true);
    public static final Block JUKEBOX = new Block(SoundType.WOOD, true);

    private Blocks() {
    }
}
