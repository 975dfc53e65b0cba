// Stand-in for a block: its sound type and whether it collides.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    final SoundType soundType;
    final boolean collides;
    private final BlockState defaultState;

    public Block(SoundType soundType, boolean collides) {
        this.soundType = soundType;
        this.collides = collides;
        // Each block has exactly one state here, unlike Minecraft, where a block can have many
        // states.
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public SoundType getSoundType() {
        return soundType;
    }

    public boolean hasCollision() {
        return collides;
    }
}
