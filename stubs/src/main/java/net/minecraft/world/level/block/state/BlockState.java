// Stand-in for a block state: one per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock) {
    public boolean is(Block block) {
        return getBlock == block;
    }

    public boolean isAir() {
        return getBlock == Blocks.AIR;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getBlock.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public SoundType getSoundType() {
        return getBlock.getSoundType();
    }

    /**
     * Ignores the level, position and entity, unlike NeoForge, which lets a block choose its sound
     * from them.
     */
    public SoundType getSoundType(BlockGetter level, BlockPos pos, Entity entity) {
        return getSoundType();
    }
}
