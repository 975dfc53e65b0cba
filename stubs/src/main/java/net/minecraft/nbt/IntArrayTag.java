// Stand-in for an int array NBT tag.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] getAsIntArray) implements Tag {
    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(getAsIntArray.clone());
    }

    @Override
    public String getAsString() {
        return "[I;" + String.join(",", Arrays.stream(getAsIntArray).mapToObj(String::valueOf).toList()) + "]";
    }
}
