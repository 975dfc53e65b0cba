/*
 * Collects acoustic ray segments and draws them as colored lines in the world, but only while the
 * config option, a loaded level and player, and the hitbox display are all on. On each render pass
 * at the after-block-entities stage, onRenderLevelStage refreshes the shared ray list at most once
 * per player tick, clearing it and asking LocalJukeboxAcoustics to trace rays for each chosen
 * jukebox, while record and recordSegment append segments that pass the debug-mode filter. It then
 * copies the list and emits one camera-relative line per ray, colored by bounce count and shaded
 * by reflectivity. Every access to the shared list synchronizes on the list itself.
 */
package com.lanladex.codexs_text_mod.client.sound;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lanladex.codexs_text_mod.Config;
import com.lanladex.codexs_text_mod.client.LocalJukeboxAudio;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class AcousticRayDebugRenderer {
    /**
     * Shared buffer of segments for the current refresh, capped at the configured maximum and
     * emptied on each refresh or clear.
     */
    private static final List<DebugRay> RAYS = new ArrayList<>();
    /**
     * Player tick count at the last refresh; starting at Integer.MIN_VALUE makes the first refresh
     * always run.
     */
    private static int lastRefreshTick = Integer.MIN_VALUE;

    private AcousticRayDebugRenderer() {
    }

    /**
     * Both recording and drawing are gated on this, so nothing accumulates while hitboxes are
     * hidden or the option is off.
     */
    public static boolean shouldCollect() {
        Minecraft minecraft = Minecraft.getInstance();
        return Config.localJukeboxShowAcousticRays()
                && minecraft.level != null
                && minecraft.player != null
                && minecraft.getEntityRenderDispatcher().shouldRenderHitBoxes();
    }

    /**
     * Segments recorded here count as block hits, so the HITS_ONLY mode keeps them.
     */
    public static void record(Vec3 start, Vec3 end, int bounce, float reflectivity) {
        recordSegment(start, end, bounce, reflectivity, true);
    }

    public static void recordSegment(Vec3 start, Vec3 end, int bounce, float reflectivity, boolean hitBlock) {
        if (!shouldCollect()) {
            return;
        }

        if (!shouldRenderSegment(bounce, hitBlock)) {
            return;
        }

        // Once the cap is reached, later segments are dropped instead of replacing older ones.
        // With a cap of 500, the 501st segment is ignored until the next refresh clears the list.
        int maxSegments = Config.localJukeboxMaxDebugRaySegments();
        synchronized (RAYS) {
            if (RAYS.size() >= maxSegments) {
                return;
            }
            // Clamping keeps colorFor's brightness between 0.45 and 1.0.
            RAYS.add(new DebugRay(start, end, bounce, Mth.clamp(reflectivity, 0.0F, 1.0F)));
        }
    }

    public static void refreshForActiveJukeboxes() {
        Minecraft minecraft = Minecraft.getInstance();
        // Clearing here keeps old rays from being drawn once collection is turned on again.
        if (!shouldCollect() || minecraft.player == null) {
            clear();
            return;
        }

        int tick = minecraft.player.tickCount;
        // Several frames can render within one player tick, and they reuse the rays traced for
        // that tick instead of tracing again.
        if (lastRefreshTick == tick) {
            return;
        }
        lastRefreshTick = tick;

        Set<BlockPos> positions = visiblePositions(LocalJukeboxAudio.activeJukeboxPositions(), minecraft);
        // The list is emptied before tracing so that each refresh shows only the rays from the
        // current positions.
        synchronized (RAYS) {
            RAYS.clear();
        }
        for (BlockPos position : positions) {
            LocalJukeboxAcoustics.collectDebugRays(position);
        }
    }

    public static void clear() {
        synchronized (RAYS) {
            RAYS.clear();
        }
    }

    /**
     * With nearest-only mode on and two or more sources, keeps the single position whose block
     * center has the smallest squared distance to the player's eyes; on a tie the first one
     * iterated wins. Otherwise the set passes through unchanged, even when empty.
     */
    private static Set<BlockPos> visiblePositions(Set<BlockPos> positions, Minecraft minecraft) {
        if (!Config.localJukeboxDebugNearestSourceOnly() || positions.size() <= 1 || minecraft.player == null) {
            return positions;
        }

        Vec3 listener = minecraft.player.getEyePosition();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BlockPos position : positions) {
            double distance = Vec3.atCenterOf(position).distanceToSqr(listener);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = position;
            }
        }

        return nearest == null ? Set.of() : Set.of(nearest);
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Limiting drawing to one stage draws the rays once per frame, after block entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || !shouldCollect()) {
            return;
        }

        refreshForActiveJukeboxes();

        List<DebugRay> snapshot;
        synchronized (RAYS) {
            if (RAYS.isEmpty()) {
                return;
            }
            // Drawing works on a copy, so the lock is not held while emitting vertices and
            // segments added meanwhile do not disturb the loop.
            snapshot = List.copyOf(RAYS);
        }

        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        PoseStack.Pose pose = poseStack.last();
        boolean ignoreDepth = Config.localJukeboxDebugIgnoreDepth();

        // With the depth test off, rays show through blocks. The finally block restores the depth
        // test and the line width even if emitting throws.
        if (ignoreDepth) {
            RenderSystem.disableDepthTest();
        }
        RenderSystem.lineWidth(2.5F);
        try {
            MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
            VertexConsumer consumer = buffers.getBuffer(RenderType.lines());
            for (DebugRay ray : snapshot) {
                Color color = colorFor(ray.bounce(), ray.reflectivity());
                emitLine(consumer, pose, camera, ray.start(), ray.end(), color);
            }
            // Flushing the lines batch here draws it while this depth and line-width state is
            // still in effect.
            buffers.endBatch(RenderType.lines());
        } finally {
            RenderSystem.lineWidth(1.0F);
            if (ignoreDepth) {
                RenderSystem.enableDepthTest();
            }
        }
    }

    /**
     * A negative bounce is always shown whatever the mode; colorFor draws bounce -1 in white.
     */
    private static boolean shouldRenderSegment(int bounce, boolean hitBlock) {
        if (bounce < 0) {
            return true;
        }

        return switch (Config.localJukeboxAcousticRayDebugMode()) {
            case ALL -> true;
            case DIRECT_ONLY -> bounce == 0;
            case REFLECTIONS_ONLY -> bounce > 0;
            case FIRST_REFLECTION -> bounce <= 1;
            case HITS_ONLY -> hitBlock;
        };
    }

    /**
     * Vertices are expressed relative to the camera and narrowed to float. Both ends carry the
     * same unit direction as their normal.
     */
    private static void emitLine(VertexConsumer consumer, PoseStack.Pose pose, Vec3 camera, Vec3 start, Vec3 end, Color color) {
        double x1 = start.x - camera.x;
        double y1 = start.y - camera.y;
        double z1 = start.z - camera.z;
        double x2 = end.x - camera.x;
        double y2 = end.y - camera.y;
        double z2 = end.z - camera.z;

        Vec3 normal = end.subtract(start);
        // Near-zero segments are skipped so normalize is never applied to a zero vector; since the
        // test is on squared length, this means lengths below about 0.0003 blocks.
        if (normal.lengthSqr() < 1.0E-7) {
            return;
        }
        normal = normal.normalize();

        consumer.addVertex(pose, (float) x1, (float) y1, (float) z1)
                .setColor(color.r(), color.g(), color.b(), color.a())
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        consumer.addVertex(pose, (float) x2, (float) y2, (float) z2)
                .setColor(color.r(), color.g(), color.b(), color.a())
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static Color colorFor(int bounce, float reflectivity) {
        // Reflectivity 0 gives brightness 0.45 and reflectivity 1 gives 1.0. For bounce 2 at
        // reflectivity 0.5, brightness is 0.725 and the color becomes (184, 159, 43) with alpha
        // 210.
        float brightness = 0.45F + reflectivity * 0.55F;
        return switch (bounce) {
            case -1 -> color(255, 255, 255, 255, brightness);
            case 0 -> color(40, 235, 255, 230, brightness);
            case 1 -> color(80, 255, 120, 220, brightness);
            case 2 -> color(255, 220, 60, 210, brightness);
            case 3 -> color(255, 130, 40, 205, brightness);
            default -> color(255, 55, 85, 200, brightness);
        };
    }

    /**
     * Only RGB is scaled and truncated toward zero; alpha passes through unchanged.
     */
    private static Color color(int r, int g, int b, int a, float brightness) {
        return new Color(
                Mth.clamp((int) (r * brightness), 0, 255),
                Mth.clamp((int) (g * brightness), 0, 255),
                Mth.clamp((int) (b * brightness), 0, 255),
                a
        );
    }

    private record DebugRay(Vec3 start, Vec3 end, int bounce, float reflectivity) {
    }

    private record Color(int r, int g, int b, int a) {
    }
}
