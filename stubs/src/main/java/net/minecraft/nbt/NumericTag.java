// Stand-in for the numeric NBT tags (byte, short, int, long, float, double), told apart by id.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    private static final String SUFFIXES = "bsilfd";

    public int getAsInt() {
        return value.intValue();
    }

    public float getAsFloat() {
        return value.floatValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        char suffix = SUFFIXES.charAt(getId - 1);
        // Writes longs with 'l'; the game writes 'L'.
        return value + (suffix == 'i' ? "" : String.valueOf(suffix));
    }
}
