/*
 * Computes how a jukebox should sound to the local player: volume, stereo pan, treble damping,
 * reverb and echo. compute checks for an active link that matches this jukebox and returns its
 * simplified state if that state is audible. Otherwise it fades volume linearly with distance,
 * counts solid blocks on the straight line to damp both volume and treble, and may add a
 * ray-traced room snapshot. Snapshots are rationed per player tick through the shared static
 * budget fields and cached per jukebox position. collectDebugRays casts the same spiral of rays
 * from just above the jukebox, only to feed the debug renderer.
 */
package com.lanladex.codexs_text_mod.client.sound;

import com.lanladex.codexs_text_mod.Config;
import com.lanladex.codexs_text_mod.jukebox.BluetoothJukeboxLink;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3d;

public final class LocalJukeboxAcoustics {
    /**
     * The direct line is sampled at this spacing, so a block that the line only clips at a corner
     * may fall between two samples and go uncounted.
     */
    private static final double SAMPLE_STEP_BLOCKS = 0.35D;
    /**
     * After a bounce the ray restarts this far along its new direction, so the next clip does not
     * hit the same face again at zero distance.
     */
    private static final double RAY_SURFACE_OFFSET = 0.03D;
    /**
     * Used only to turn the average wall distance into a round-trip echo delay.
     */
    private static final double SOUND_SPEED_BLOCKS_PER_SECOND = 343.0D;
    /**
     * Holds the last traced snapshot for each jukebox position, with the tick it was traced on and
     * the listener position it was traced from.
     */
    private static final Map<BlockPos, CachedSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();
    /**
     * Tick that usedBudget counts for; starting at MIN_VALUE makes the first call reset the
     * counter.
     */
    private static int budgetTick = Integer.MIN_VALUE;
    /**
     * Detailed snapshots granted so far during budgetTick.
     */
    private static int usedBudget;

    private LocalJukeboxAcoustics() {
    }

    /**
     * Returns a silent state when there is no level or player, or when the listener is at or
     * beyond the hearing range and outside a matching link's extended range. Otherwise volume
     * falls linearly with distance, e.g. distance 12 with range 16 gives 0.25 before occlusion.
     */
    public static AcousticState compute(BlockPos jukeboxPos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return AcousticState.silent();
        }

        LocalPlayer player = minecraft.player;
        Vec3 source = Vec3.atCenterOf(jukeboxPos);
        Vec3 listener = player.getEyePosition();
        double distance = source.distanceTo(listener);
        int range = Config.localJukeboxHearingRange();
        // The link is kept only if it matches this level and jukebox position, so a link to
        // another jukebox has no effect here.
        Optional<BluetoothJukeboxLink.Link> bluetoothLink = BluetoothJukeboxLink.activeLink(player)
                .filter(link -> link.matches(minecraft.level, jukeboxPos));
        // The link state wins only while it is audible; past the link's range, control falls
        // through to ordinary hearing.
        if (bluetoothLink.isPresent()) {
            AcousticState bluetoothState = computeBluetoothState(player, source, distance, range, bluetoothLink.get());
            if (bluetoothState.volume() > 0.0F) {
                return bluetoothState;
            }
        }

        if (distance >= range) {
            return AcousticState.silent();
        }

        DirectPath directPath = scanDirectPath(minecraft.level, listener, source);
        float distanceVolume = Mth.clamp(1.0F - (float) (distance / range), 0.0F, 1.0F);
        // Each blocking block multiplies volume by the configured factor, e.g. factor 0.5 with 2
        // blocks gives 0.25, and then 0.25 distance volume becomes 0.0625.
        float occlusion = (float) Math.pow(Config.localJukeboxOcclusionFactorPerBlock(), directPath.blockingBlocks());
        float volume = Mth.clamp(distanceVolume * occlusion, 0.0F, 1.0F);
        float pan = calculateConfiguredPan(player, source);

        // The budget check runs only when simulation is enabled, so no budget is used while it is
        // off. Without a snapshot the state gets neutral treble 1, no reverb or echo, and a 0.12 s
        // delay.
        AcousticSnapshot snapshot = Config.localJukeboxAcousticSimulation()
                && mayUseDetailedSnapshot(player.tickCount)
                ? getSnapshot(jukeboxPos, source, listener, minecraft.level, player.tickCount, range)
                : AcousticSnapshot.empty();
        // The result can go above 1 because room materials such as amethyst carry a treble gain of
        // 1.25.
        float highFrequencyGain = Mth.clamp(directPath.highFrequencyGain() * snapshot.highFrequencyGain(), 0.02F, 1.25F);

        return new AcousticState(
                volume,
                pan,
                distance,
                directPath.blockingBlocks(),
                range,
                highFrequencyGain,
                snapshot.reverbWet(),
                snapshot.echoDepth(),
                snapshot.echoDelaySeconds()
        );
    }

    /**
     * Linear falloff over the scaled range with no occlusion, treble loss, reverb or echo.
     * Example: range 16 with multiplier 4 gives 64, so distance 32 gives volume 0.5. The reported
     * range is floored and kept at least 1.
     */
    private static AcousticState computeBluetoothState(LocalPlayer player, Vec3 source, double distance, int range,
                                                       BluetoothJukeboxLink.Link link) {
        double bluetoothRange = range * link.rangeMultiplier();
        if (distance >= bluetoothRange) {
            return AcousticState.silent();
        }

        float volume = Mth.clamp(1.0F - (float) (distance / bluetoothRange), 0.0F, 1.0F);
        return new AcousticState(
                volume,
                calculateConfiguredPan(player, source),
                distance,
                0,
                Math.max(1, Mth.floor(bluetoothRange)),
                1.0F,
                0.0F,
                0.0F,
                0.12F
        );
    }

    /**
     * Returns early while the renderer is not collecting or the player is beyond hearing range,
     * measured from the block center. Rays use the debug ray count and debug distance but share
     * the simulation's bounce count.
     */
    public static void collectDebugRays(BlockPos jukeboxPos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!AcousticRayDebugRenderer.shouldCollect() || minecraft.level == null || minecraft.player == null) {
            return;
        }

        Vec3 acousticSource = Vec3.atCenterOf(jukeboxPos);
        Vec3 debugSource = debugRayOrigin(jukeboxPos);
        double distance = acousticSource.distanceTo(minecraft.player.getEyePosition());
        int range = Config.localJukeboxHearingRange();
        if (distance >= range) {
            return;
        }

        int rayCount = Config.localJukeboxDebugRays();
        int bounces = Config.localJukeboxAcousticBounces();
        double maxDistance = Config.localJukeboxDebugMaxDistance();
        if (Config.localJukeboxDebugShowSourceMarker()) {
            recordDebugSourceMarker(debugSource);
        }

        traceDebugRaysFromSource(debugSource, minecraft.level, rayCount, bounces, maxDistance);
    }

    /**
     * The counter resets on the first call of each new tick. With a maximum of 2, the first two
     * calls in a tick return true and every later call returns false; a maximum of 0 or less turns
     * detailed snapshots off.
     */
    private static boolean mayUseDetailedSnapshot(int tickCount) {
        int maxSources = Config.localJukeboxMaxAcousticSources();
        if (maxSources <= 0) {
            return false;
        }
        if (budgetTick != tickCount) {
            budgetTick = tickCount;
            usedBudget = 0;
        }
        if (usedBudget >= maxSources) {
            return false;
        }
        usedBudget++;
        return true;
    }

    private static AcousticSnapshot getSnapshot(BlockPos jukeboxPos, Vec3 source, Vec3 listener, ClientLevel level, int tickCount, int range) {
        CachedSnapshot cached = SNAPSHOTS.get(jukeboxPos);
        int updateTicks = Config.localJukeboxAcousticUpdateTicks();
        // A cached snapshot is reused only while it is younger than the update interval and the
        // listener has moved less than 0.4 blocks, which is 0.16 squared; otherwise it is retraced
        // and overwritten.
        if (cached != null
                && tickCount - cached.tick() < updateTicks
                && cached.listener().distanceToSqr(listener) < 0.16D) {
            return cached.snapshot();
        }

        AcousticSnapshot snapshot = traceSnapshot(source, listener, level, range);
        SNAPSHOTS.put(jukeboxPos, new CachedSnapshot(tickCount, listener, snapshot));
        return snapshot;
    }

    /**
     * Walks from listener to jukebox and counts each distinct block with a non-empty collision
     * shape once. Each such block multiplies treble by its gain reduced by 45% of its absorption,
     * floored at 0.08. Stone gives 0.80 × 0.964 ≈ 0.77; wool gives 0.12 × 0.604 ≈ 0.07, raised to
     * 0.08. A zero-length path has no blocks and gain 1.
     */
    private static DirectPath scanDirectPath(BlockGetter level, Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        if (length <= 0.0D) {
            return new DirectPath(0, 1.0F);
        }

        Vec3 step = delta.normalize().scale(SAMPLE_STEP_BLOCKS);
        // Example: a length of 2 gives 6 steps, so samples land at 0.35 through 1.75 blocks.
        int steps = Math.max(1, Mth.ceil(length / SAMPLE_STEP_BLOCKS));
        Set<BlockPos> visited = new HashSet<>();
        visited.add(BlockPos.containing(end));
        int blocks = 0;
        float highFrequencyGain = 1.0F;

        // Starting at 1 keeps the listener's own block out of the count, and the jukebox block is
        // already marked visited.
        for (int i = 1; i < steps; i++) {
            Vec3 sample = start.add(step.scale(i));
            BlockPos pos = BlockPos.containing(sample);
            // Several samples often fall in one block; the set makes that block count only once.
            if (!visited.add(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.getCollisionShape(level, pos).isEmpty()) {
                continue;
            }

            blocks++;
            LocalJukeboxMaterial material = LocalJukeboxMaterial.get(state.getSoundType());
            highFrequencyGain *= Mth.clamp(material.highFrequencyGain() * (1.0F - material.absorption() * 0.45F), 0.08F, 1.0F);
        }

        return new DirectPath(blocks, Mth.clamp(highFrequencyGain, 0.02F, 1.0F));
    }

    /**
     * Rays leave the listener, not the jukebox, so the snapshot describes the room around the
     * player. Ray length is the hearing range clamped to 8..96.
     */
    private static AcousticSnapshot traceSnapshot(Vec3 source, Vec3 listener, ClientLevel level, int range) {
        int rayCount = Config.localJukeboxAcousticRays();
        int bounces = Config.localJukeboxAcousticBounces();
        double maxDistance = Math.min(Math.max(range, 8), 96);
        RayStats stats = new RayStats();

        for (int i = 0; i < rayCount; i++) {
            Vector3d ray = fibonacciRay(i, rayCount);
            traceRay(listener, ray, level, bounces, maxDistance, stats);
        }

        // If every ray escapes, for example under open sky, there is no room response.
        if (stats.hitCount == 0 || stats.weightTotal <= 0.0D) {
            return AcousticSnapshot.empty();
        }

        // Share of rays whose first segment hits a surface, e.g. 24 of 32 gives 0.75.
        float enclosure = Mth.clamp((float) (stats.firstBounceHits / Math.max(1.0D, rayCount)), 0.0F, 1.0F);
        // The averages use the 1/journey² weights from traceRay, so nearby surfaces dominate.
        float averageAbsorption = Mth.clamp((float) (stats.absorptionWeighted / stats.weightTotal), 0.0F, 0.98F);
        float averageRoughness = Mth.clamp((float) (stats.roughnessWeighted / stats.weightTotal), 0.0F, 1.0F);
        float averageHf = Mth.clamp((float) (stats.hfWeighted / stats.weightTotal), 0.03F, 1.25F);
        // Averages every bounce segment, not the total path length.
        float averageDistance = Math.max(1.0F, (float) (stats.distanceSum / stats.hitCount));
        float reflectivity = 1.0F - averageAbsorption;
        // This is 1 when walls average 1 block away and 0 at the ray length, so close walls scale
        // reverb and echo from 0.35 up to the full amount.
        float nearWallBoost = 1.0F - Mth.clamp(averageDistance / (float) maxDistance, 0.0F, 1.0F);
        float reverbWet = Mth.clamp(Config.localJukeboxReverbStrength() * enclosure * reflectivity * (0.35F + nearWallBoost * 0.65F), 0.0F, 1.0F);
        float echoDepth = Mth.clamp(Config.localJukeboxEchoStrength() * enclosure * reflectivity * (1.0F - averageRoughness) * (0.35F + nearWallBoost * 0.65F), 0.0F, 0.95F);
        // Round trip to the average wall, e.g. 10 blocks gives 20 / 343 ≈ 0.058 s, kept within
        // 0.055..0.42.
        float echoDelaySeconds = Mth.clamp((float) ((2.0D * averageDistance) / SOUND_SPEED_BLOCKS_PER_SECOND), 0.055F, 0.42F);
        double directDistance = source.distanceTo(listener);
        // Air damping falls with direct distance, e.g. 100 blocks gives about 0.74.
        float airHf = (float) Math.pow(0.997D, directDistance);
        return new AcousticSnapshot(Mth.clamp(airHf * averageHf, 0.03F, 1.25F), reverbWet, echoDepth, echoDelaySeconds);
    }

    private static void traceDebugRaysFromSource(Vec3 source, ClientLevel level, int rayCount, int bounces, double maxDistance) {
        if (!AcousticRayDebugRenderer.shouldCollect()) {
            return;
        }
        for (int i = 0; i < rayCount; i++) {
            Vector3d ray = fibonacciRay(i, rayCount);
            traceDebugRay(source, ray, level, bounces, maxDistance);
        }
    }

    private static Vec3 debugRayOrigin(BlockPos jukeboxPos) {
        return Vec3.atBottomCenterOf(jukeboxPos).add(0.0D, 1.12D, 0.0D);
    }

    private static void recordDebugSourceMarker(Vec3 source) {
        double radius = 1.35D;
        AcousticRayDebugRenderer.record(source.add(-radius, 0.0D, 0.0D), source.add(radius, 0.0D, 0.0D), -1, 1.0F);
        AcousticRayDebugRenderer.record(source.add(0.0D, -radius, 0.0D), source.add(0.0D, radius, 0.0D), -1, 1.0F);
        AcousticRayDebugRenderer.record(source.add(0.0D, 0.0D, -radius), source.add(0.0D, 0.0D, radius), -1, 1.0F);
    }

    /**
     * Unlike traceRay, each clip is cut to the distance left, and a miss is drawn faintly to its
     * end. Hits are drawn with the bounce index and the surface's reflectivity.
     */
    private static void traceDebugRay(Vec3 origin, Vector3d ray, ClientLevel level, int bounces, double maxDistance) {
        Vec3 start = origin;
        double journey = 0.0D;

        for (int bounce = 0; bounce < bounces && journey < maxDistance; bounce++) {
            double remaining = maxDistance - journey;
            Vec3 end = start.add(ray.x * remaining, ray.y * remaining, ray.z * remaining);
            BlockHitResult hit = shoot(level, start, end);
            if (hit.getType() == HitResult.Type.MISS) {
                AcousticRayDebugRenderer.recordSegment(start, end, bounce, 0.2F, false);
                return;
            }

            double segment = hit.getLocation().distanceTo(start);
            if (segment <= 0.0001D) {
                return;
            }

            journey += segment;
            BlockPos blockPos = hit.getBlockPos();
            BlockState state = level.getBlockState(blockPos);
            LocalJukeboxMaterial material = LocalJukeboxMaterial.get(state.getSoundType(level, blockPos, null));
            float reflectivity = Mth.clamp(1.0F - material.absorption(), 0.0F, 1.0F);
            AcousticRayDebugRenderer.recordSegment(start, hit.getLocation(), bounce, reflectivity, true);

            reflect(ray, hit.getDirection());
            start = hit.getLocation().add(ray.x * RAY_SURFACE_OFFSET, ray.y * RAY_SURFACE_OFFSET, ray.z * RAY_SURFACE_OFFSET);
        }
    }

    /**
     * Each clip reaches the full maxDistance from the current start; the loop ends after the
     * bounce limit or once the total path reaches maxDistance. A miss or a zero-length hit ends
     * the ray. The direction vector is changed in place by reflect.
     */
    private static void traceRay(Vec3 origin, Vector3d ray, ClientLevel level, int bounces, double maxDistance, RayStats stats) {
        Vec3 start = origin;
        double journey = 0.0D;

        for (int bounce = 0; bounce < bounces && journey < maxDistance; bounce++) {
            Vec3 end = start.add(ray.x * maxDistance, ray.y * maxDistance, ray.z * maxDistance);
            BlockHitResult hit = shoot(level, start, end);
            if (hit.getType() == HitResult.Type.MISS) {
                return;
            }

            double segment = hit.getLocation().distanceTo(start);
            if (segment <= 0.0001D) {
                return;
            }

            journey += segment;
            BlockPos blockPos = hit.getBlockPos();
            BlockState state = level.getBlockState(blockPos);
            LocalJukeboxMaterial material = LocalJukeboxMaterial.get(state.getSoundType(level, blockPos, null));
            // Example: a hit after 4 blocks weighs 1/16; any hit within 1 block weighs 1.
            double weight = 1.0D / Math.max(1.0D, journey * journey);
            stats.hitCount++;
            if (bounce == 0) {
                stats.firstBounceHits++;
            }
            stats.weightTotal += weight;
            stats.absorptionWeighted += material.absorption() * weight;
            stats.roughnessWeighted += material.roughness() * weight;
            stats.hfWeighted += material.highFrequencyGain() * weight;
            stats.distanceSum += segment;

            reflect(ray, hit.getDirection());
            start = hit.getLocation().add(ray.x * RAY_SURFACE_OFFSET, ray.y * RAY_SURFACE_OFFSET, ray.z * RAY_SURFACE_OFFSET);
        }
    }

    /**
     * Only collision shapes stop the ray; fluids are ignored.
     */
    private static BlockHitResult shoot(ClientLevel level, Vec3 start, Vec3 end) {
        ClipContext context = new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
        return level.clip(context);
    }

    // Spreads ray directions evenly over the unit sphere using a golden-angle spiral.
    private static Vector3d fibonacciRay(int index, int count) {
        if (count <= 1) {
            return new Vector3d(0.0D, 1.0D, 0.0D);
        }

        // Golden angle; y runs from 1 at the first index to -1 at the last, so rays cover pole to
        // pole.
        double phi = Math.PI * (3.0D - Math.sqrt(5.0D));
        double y = 1.0D - ((double) index / (count - 1)) * 2.0D;
        double radius = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        double theta = phi * index;
        return new Vector3d(Math.cos(theta) * radius, y, Math.sin(theta) * radius);
    }

    /**
     * Mirrors the direction across the hit face's axis, e.g. a floor hit flips y. It changes the
     * caller's vector instead of returning a new one.
     */
    private static void reflect(Vector3d ray, Direction direction) {
        switch (direction.getAxis()) {
            case X -> ray.x = -ray.x;
            case Y -> ray.y = -ray.y;
            case Z -> ray.z = -ray.z;
            default -> {
            }
        }
    }

    /**
     * Uses only horizontal directions, so pitch does not matter. The right vector (-z, 0, x) turns
     * a south look into west, so positive values mean the source is to the right. Returns 0 when
     * the source is straight above or below, or the player looks straight up or down.
     */
    private static float calculatePan(LocalPlayer player, Vec3 source) {
        Vec3 toSource = source.subtract(player.getEyePosition());
        Vec3 horizontal = new Vec3(toSource.x, 0.0D, toSource.z);
        if (horizontal.lengthSqr() < 1.0E-6D) {
            return 0.0F;
        }

        Vec3 look = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0.0D, look.z);
        if (flatLook.lengthSqr() < 1.0E-6D) {
            return 0.0F;
        }

        Vec3 normalizedLook = flatLook.normalize();
        Vec3 right = new Vec3(-normalizedLook.z, 0.0D, normalizedLook.x);
        return Mth.clamp((float) horizontal.normalize().dot(right), -1.0F, 1.0F);
    }

    private static float calculateConfiguredPan(LocalPlayer player, Vec3 source) {
        return Config.localJukeboxStereoPan() ? calculatePan(player, source) : 0.0F;
    }

    /**
     * Everything the caller needs to play one jukebox: gains in 0..1, pan in -1..1 and the echo
     * delay in seconds.
     */
    public record AcousticState(
            float volume,
            float pan,
            double distance,
            int blockingBlocks,
            int range,
            float highFrequencyGain,
            float reverbWet,
            float echoDepth,
            float echoDelaySeconds
    ) {
        /**
         * Uses the current configured range and neutral treble, no reverb and a 0.12 s delay,
         * matching the empty snapshot.
         */
        public static AcousticState silent() {
            return new AcousticState(0.0F, 0.0F, 0.0D, 0, Config.localJukeboxHearingRange(), 1.0F, 0.0F, 0.0F, 0.12F);
        }
    }

    private record DirectPath(int blockingBlocks, float highFrequencyGain) {
    }

    private record AcousticSnapshot(float highFrequencyGain, float reverbWet, float echoDepth, float echoDelaySeconds) {
        private static AcousticSnapshot empty() {
            return new AcousticSnapshot(1.0F, 0.0F, 0.0F, 0.12F);
        }
    }

    /**
     * The tick and listener position are kept to decide when the snapshot is stale.
     */
    private record CachedSnapshot(int tick, Vec3 listener, AcousticSnapshot snapshot) {
    }

    /**
     * Accumulators over all rays of one trace; hitCount counts hits from every bounce,
     * firstBounceHits only hits from the first.
     */
    private static final class RayStats {
        private int hitCount;
        private int firstBounceHits;
        private double weightTotal;
        private double absorptionWeighted;
        private double roughnessWeighted;
        private double hfWeighted;
        private double distanceSum;
    }
}
