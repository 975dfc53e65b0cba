// Stand-in for a level as the song player sees it.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
