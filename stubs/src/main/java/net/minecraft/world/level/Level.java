// Stand-in for a level: blocks, block entities and entities (shared by the server and client levels), and ray clipping.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final List<Entity> entities;
    private final List<Player> players = new ArrayList<>();

    protected Level(boolean clientSide, Level shared) {
        this.isClientSide = clientSide;
        this.blocks = shared == null ? new HashMap<>() : shared.blocks;
        this.blockEntities = shared == null ? new HashMap<>() : shared.blockEntities;
        this.entities = shared == null ? new ArrayList<>() : shared.entities;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // Drops any block entity here even when the same block is set again, and creates one only
        // for a jukebox; the game keeps it for an unchanged block and creates one for every block
        // entity type.
        blockEntities.remove(pos);
        if (state.is(Blocks.JUKEBOX)) {
            JukeboxBlockEntity jukebox = new JukeboxBlockEntity(pos, state);
            jukebox.setLevel(this);
            blockEntities.put(pos, jukebox);
        }
        return true;
    }

    public List<Player> players() {
        return players;
    }

    public boolean addFreshEntity(Entity entity) {
        return entity instanceof Player player ? players.add(player) : entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        for (Entity entity : all) {
            // Tests only the entity's position; the game tests whether the entity's bounding box
            // intersects the box, so entities partly inside are found there.
            if (entity != except && box.contains(entity.position()) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Ticks the jukeboxes and the entities' age. */
    public void tick() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity instanceof JukeboxBlockEntity jukebox) {
                JukeboxBlockEntity.tick(this, jukebox.getBlockPos(), jukebox.getBlockState(), jukebox);
            }
        }
        entities.forEach(entity -> entity.tickCount++);
    }

    /** Walks the blocks along the segment and stops at the first one that collides. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        double[] start = {from.x, from.y, from.z};
        double[] d = {delta.x, delta.y, delta.z};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = d[axis] > 0 ? 1 : -1;
            span[axis] = d[axis] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(d[axis]);
            double edge = d[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = d[axis] == 0 ? Double.POSITIVE_INFINITY : edge * span[axis];
        }
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        Direction face = Direction.UP;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = getBlockState(pos);
            // Block and fluid modes are ignored, and any non-empty collision shape counts as a
            // full cube, so the hit is where the ray enters the cell; the game clips against the
            // real shape.
            if (!state.getCollisionShape(this, pos).isEmpty()) {
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += span[axis];
            cell[axis] += step[axis];
            face = faces[axis][step[axis] > 0 ? 0 : 1];
        }
        return new BlockHitResult(context.getTo(), face, BlockPos.containing(context.getTo()), true);
    }
}
