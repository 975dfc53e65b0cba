// Stand-in for a list NBT tag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        // An index out of range throws here, where the game's ListTag returns an empty compound.
        return get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public double getDouble(int index) {
        return get(index) instanceof NumericTag tag ? tag.getAsDouble() : 0;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        return stream().map(Tag::getAsString).collect(Collectors.joining(",", "[", "]"));
    }
}
