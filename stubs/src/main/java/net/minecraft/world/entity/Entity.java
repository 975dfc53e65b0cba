// Stand-in for an entity: id, type, position, rotation, glowing and an NBT round trip that keeps unknown keys.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final EntityType<?> type;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean glowing;
    private boolean removed;
    private String customName;
    private CompoundTag unknown = new CompoundTag();
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public Vec3 getEyePosition() {
        return position.add(0, type.eyeHeight, 0);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public Component getName() {
        return customName != null ? Component.literal(customName) : Component.translatable(type.getDescriptionId());
    }

    public void kill() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean hasGlowingTag() {
        return glowing;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Keys that load didn't consume are written back first, so the fields below overwrite
        // them; the game's entity drops keys it does not read.
        unknown.getAllKeys().forEach(key -> tag.put(key, unknown.get(key).copy()));
        ListTag pos = new ListTag();
        for (double value : new double[] {position.x, position.y, position.z}) {
            pos.add(new NumericTag(Tag.TAG_DOUBLE, value));
        }
        tag.put("Pos", pos);
        tag.putBoolean("Glowing", glowing);
        if (customName != null) {
            tag.putString("CustomName", customName);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        CompoundTag rest = tag.copy();
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        // A Pos list of any other size leaves the position as it was; the game reads missing
        // entries as 0.
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        glowing = tag.getBoolean("Glowing");
        customName = tag.contains("CustomName") ? tag.getString("CustomName") : null;
        readAdditionalSaveData(tag);
        for (String key : new String[] {"Pos", "Glowing", "CustomName", "Health"}) {
            rest.remove(key);
        }
        unknown = rest;
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
