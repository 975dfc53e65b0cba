/*
 * Declares the mod's common configuration and exposes a typed getter for each entry. Each public
 * static field adds one entry to the shared BUILDER in textual order, which fixes the keys,
 * defaults, allowed ranges and file comments. SPEC is built last from everything defined above it,
 * and CodexsTextMod registers it as a COMMON config. The getters read each entry's current value
 * and return the three double entries as float.
 */
package com.lanladex.codexs_text_mod;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Access levels read by PermissionRules.mayUseEntityTools; the config file stores the constant
     * names, so renaming a constant leaves existing files holding a name that no longer matches.
     */
    public enum EntityToolAccess {
        DISABLED,
        CREATIVE_OR_OP,
        OP_ONLY,
        ANYONE
    }

    /**
     * Selects how local-file jukebox audio is produced; like the other enums, it is stored in the
     * file by constant name.
     */
    public enum AudioRenderMode {
        NATIVE_SOUND_SYSTEM,
        JAVA_AUDIO_THREAD
    }

    /**
     * Filters which acoustic debug segments are drawn; the localJukeboxAcousticRayDebugMode entry
     * describes what each constant keeps.
     */
    public enum AcousticRayDebugMode {
        ALL,
        HITS_ONLY,
        DIRECT_ONLY,
        FIRST_REFLECTION,
        REFLECTIONS_ONLY
    }

    /**
     * Shared builder that every entry below appends to; it must stay first, because Java runs
     * static initializers top to bottom and the later fields use it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The string passed to define is the key in the config file; changing it starts a new entry at
     * its default and no longer reads the value a user saved under the old key.
     */
    public static final ModConfigSpec.BooleanValue SIMPLE_MODE = BUILDER
            .comment(
                    "Enable simple mode.",
                    "Simple mode keeps camera and jukebox/music features, but hides and blocks the entity manager tools."
            )
            .define("simpleMode", false);

    /**
     * Consulted only after simple mode, which denies entity tools regardless of this setting.
     */
    public static final ModConfigSpec.EnumValue<EntityToolAccess> ENTITY_TOOL_ACCESS = BUILDER
            .comment(
                    "Who may use the entity manager tools.",
                    "DISABLED blocks them for everyone. CREATIVE_OR_OP allows creative players and permission level 2+ operators.",
                    "OP_ONLY allows only permission level 2+ operators. ANYONE is useful only for private testing."
            )
            .defineEnum("entityToolAccess", EntityToolAccess.CREATIVE_OR_OP);

    public static final ModConfigSpec.EnumValue<AudioRenderMode> LOCAL_JUKEBOX_AUDIO_RENDER_MODE = BUILDER
            .comment(
                    "How local-file jukebox audio is rendered.",
                    "NATIVE_SOUND_SYSTEM uses Minecraft's SoundManager and behaves more like normal game audio.",
                    "JAVA_AUDIO_THREAD uses the older bypass path based on Java SourceDataLine audio threads."
            )
            .defineEnum("localJukeboxAudioRenderMode", AudioRenderMode.NATIVE_SOUND_SYSTEM);

    /**
     * Range 1 to 256, default 40; under the linear fade described here, a listener 30 blocks away
     * would hear 1 - 30/40 = 25% volume.
     */
    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_HEARING_RANGE = BUILDER
            .comment(
                    "Maximum local-file jukebox hearing range in blocks.",
                    "Volume fades linearly from full volume near the jukebox to silence at this distance."
            )
            .defineInRange("localJukeboxHearingRange", 40, 1, 256);

    /**
     * Compounds per block: with the default 0.85, three blocking blocks leave 0.85^3, about 0.61
     * of the volume, and a value of 0.0 silences audio behind even one block.
     */
    public static final ModConfigSpec.DoubleValue LOCAL_JUKEBOX_OCCLUSION_FACTOR_PER_BLOCK = BUILDER
            .comment(
                    "Volume multiplier applied for each blocking block between the player and a local-file jukebox.",
                    "0.85 means each blocking block keeps 85% of the previous volume."
            )
            .defineInRange("localJukeboxOcclusionFactorPerBlock", 0.85d, 0.0d, 1.0d);

    public static final ModConfigSpec.BooleanValue LOCAL_JUKEBOX_STEREO_PAN = BUILDER
            .comment(
                    "Enable left/right stereo positioning for local-file jukebox audio.",
                    "When disabled, local jukebox music stays centered while distance, occlusion, EQ, and other effects still work."
            )
            .define("localJukeboxStereoPan", true);

    /**
     * Master switch for the ray-traced effects; LOCAL_JUKEBOX_MAX_ACOUSTIC_SOURCES further limits
     * how many sources use them in one tick.
     */
    public static final ModConfigSpec.BooleanValue LOCAL_JUKEBOX_ACOUSTIC_SIMULATION = BUILDER
            .comment(
                    "Enable lightweight path-traced acoustic simulation for local-file jukebox audio.",
                    "This adds room reverb, echo, and wall muffling without using OpenAL EFX."
            )
            .define("localJukeboxAcousticSimulation", true);

    /**
     * Only the real simulation uses this count; debug drawing has its own count in
     * localJukeboxDebugRays.
     */
    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_ACOUSTIC_RAYS = BUILDER
            .comment(
                    "Number of acoustic rays used per local-file jukebox snapshot.",
                    "Higher values are smoother but cost more CPU. Snapshots are cached between updates."
            )
            .defineInRange("localJukeboxAcousticRays", 64, 8, 256);

    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_ACOUSTIC_BOUNCES = BUILDER
            .comment(
                    "Maximum reflection bounces per acoustic ray.",
                    "1 is cheap and direct, 2-3 gives more room character."
            )
            .defineInRange("localJukeboxAcousticBounces", 2, 1, 4);

    /**
     * Measured in client ticks; at the default of 5 and the standard 20 ticks per second,
     * snapshots refresh four times a second.
     */
    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_ACOUSTIC_UPDATE_TICKS = BUILDER
            .comment(
                    "Client ticks between acoustic snapshot updates.",
                    "Lower values react faster to movement. Higher values are cheaper."
            )
            .defineInRange("localJukeboxAcousticUpdateTicks", 5, 1, 40);

    public static final ModConfigSpec.BooleanValue LOCAL_JUKEBOX_SHOW_ACOUSTIC_RAYS = BUILDER
            .comment(
                    "Show local-file jukebox acoustic debug rays when Minecraft hitboxes are visible.",
                    "Enable this, then press F3+B in game to see emitted and reflected acoustic rays."
            )
            .define("localJukeboxShowAcousticRays", false);

    /**
     * ALL is the default, so turning on debug rays without changing this draws every segment, up
     * to the segment cap.
     */
    public static final ModConfigSpec.EnumValue<AcousticRayDebugMode> LOCAL_JUKEBOX_ACOUSTIC_RAY_DEBUG_MODE = BUILDER
            .comment(
                    "Which acoustic debug ray segments should be rendered.",
                    "ALL shows every debug segment. HITS_ONLY hides rays that do not hit blocks.",
                    "DIRECT_ONLY shows only the first segment from the jukebox. FIRST_REFLECTION shows direct and first reflected segments.",
                    "REFLECTIONS_ONLY hides the direct outgoing segment and shows reflected segments."
            )
            .defineEnum("localJukeboxAcousticRayDebugMode", AcousticRayDebugMode.ALL);

    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_DEBUG_RAYS = BUILDER
            .comment(
                    "Number of rays used only for acoustic debug visualization.",
                    "This is separate from the real acoustic simulation ray count so the debug view can be cleaner or denser without changing audio."
            )
            .defineInRange("localJukeboxDebugRays", 48, 4, 256);

    /**
     * Caps only the drawn ray length, 4 to 256 blocks with default 40; it matches the
     * hearing-range default but is a separate entry.
     */
    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_DEBUG_MAX_DISTANCE = BUILDER
            .comment(
                    "Maximum acoustic debug ray distance in blocks.",
                    "This only affects visualization and does not change the hearing range or sound simulation."
            )
            .defineInRange("localJukeboxDebugMaxDistance", 40, 4, 256);

    public static final ModConfigSpec.BooleanValue LOCAL_JUKEBOX_DEBUG_SHOW_SOURCE_MARKER = BUILDER
            .comment("Show the white acoustic debug source marker above the jukebox.")
            .define("localJukeboxDebugShowSourceMarker", true);

    public static final ModConfigSpec.BooleanValue LOCAL_JUKEBOX_DEBUG_IGNORE_DEPTH = BUILDER
            .comment(
                    "Render acoustic debug rays through blocks.",
                    "Disable this if you want rays to be hidden by world geometry."
            )
            .define("localJukeboxDebugIgnoreDepth", true);

    public static final ModConfigSpec.BooleanValue LOCAL_JUKEBOX_DEBUG_NEAREST_SOURCE_ONLY = BUILDER
            .comment(
                    "Only render acoustic debug rays for the nearest playing local-file jukebox.",
                    "This keeps the debug view readable when multiple jukeboxes are playing."
            )
            .define("localJukeboxDebugNearestSourceOnly", false);

    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_MAX_DEBUG_RAY_SEGMENTS = BUILDER
            .comment(
                    "Maximum acoustic debug ray segments rendered at once.",
                    "Higher values make the path tracing easier to inspect, but can clutter the view and cost more rendering time."
            )
            .defineInRange("localJukeboxMaxDebugRaySegments", 512, 64, 4096);

    /**
     * The lower bound is 0, which by the description would keep every source on the cheaper
     * distance, pan and occlusion path with no reverb ray tracing.
     */
    public static final ModConfigSpec.IntValue LOCAL_JUKEBOX_MAX_ACOUSTIC_SOURCES = BUILDER
            .comment(
                    "Maximum local-file jukebox sources that may run path-traced acoustic snapshots in the same client tick.",
                    "Extra sources still use distance, pan, and wall occlusion, but skip room reverb ray tracing to protect performance."
            )
            .defineInRange("localJukeboxMaxAcousticSources", 4, 0, 32);

    public static final ModConfigSpec.DoubleValue LOCAL_JUKEBOX_REVERB_STRENGTH = BUILDER
            .comment(
                    "Overall room reverb strength for local-file jukebox audio.",
                    "0 disables simulated room reverb; 1 is the default strength."
            )
            .defineInRange("localJukeboxReverbStrength", 0.55d, 0.0d, 2.0d);

    public static final ModConfigSpec.DoubleValue LOCAL_JUKEBOX_ECHO_STRENGTH = BUILDER
            .comment(
                    "Overall echo strength for local-file jukebox audio.",
                    "Echo becomes more obvious in reflective enclosed spaces."
            )
            .defineInRange("localJukeboxEchoStrength", 0.35d, 0.0d, 2.0d);

    public static final ModConfigSpec.BooleanValue VANILLA_JUKEBOX_ACOUSTIC_SIMULATION = BUILDER
            .comment(
                    "Reserved option for applying the lightweight acoustic model to vanilla jukebox records.",
                    "The current custom jukebox playlist keeps vanilla record playback intact unless this feature is expanded later."
            )
            .define("vanillaJukeboxAcousticSimulation", false);

    /**
     * Built after every define call above, so an entry declared below this line would not be part
     * of SPEC; package-private so that classes in this package, such as CodexsTextMod, can
     * register it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Like every getter here, this reads the value as currently loaded, so results can change when
     * the file is reloaded; the spec must be registered and loaded before the call.
     */
    public static boolean simpleMode() {
        return SIMPLE_MODE.get();
    }

    /**
     * Returns one of the enum constants; a file value that is not a constant name fails validation
     * and is corrected on load.
     */
    public static EntityToolAccess entityToolAccess() {
        return ENTITY_TOOL_ACCESS.get();
    }

    public static AudioRenderMode localJukeboxAudioRenderMode() {
        return LOCAL_JUKEBOX_AUDIO_RENDER_MODE.get();
    }

    public static int localJukeboxHearingRange() {
        return LOCAL_JUKEBOX_HEARING_RANGE.get();
    }

    /**
     * Narrows the stored double to float, so 0.85 comes back as the nearest float, 0.85f; the
     * reverb and echo getters narrow the same way.
     */
    public static float localJukeboxOcclusionFactorPerBlock() {
        return LOCAL_JUKEBOX_OCCLUSION_FACTOR_PER_BLOCK.get().floatValue();
    }

    public static boolean localJukeboxStereoPan() {
        return LOCAL_JUKEBOX_STEREO_PAN.get();
    }

    public static boolean localJukeboxAcousticSimulation() {
        return LOCAL_JUKEBOX_ACOUSTIC_SIMULATION.get();
    }

    public static int localJukeboxAcousticRays() {
        return LOCAL_JUKEBOX_ACOUSTIC_RAYS.get();
    }

    public static int localJukeboxAcousticBounces() {
        return LOCAL_JUKEBOX_ACOUSTIC_BOUNCES.get();
    }

    public static int localJukeboxAcousticUpdateTicks() {
        return LOCAL_JUKEBOX_ACOUSTIC_UPDATE_TICKS.get();
    }

    public static boolean localJukeboxShowAcousticRays() {
        return LOCAL_JUKEBOX_SHOW_ACOUSTIC_RAYS.get();
    }

    public static AcousticRayDebugMode localJukeboxAcousticRayDebugMode() {
        return LOCAL_JUKEBOX_ACOUSTIC_RAY_DEBUG_MODE.get();
    }

    public static int localJukeboxDebugRays() {
        return LOCAL_JUKEBOX_DEBUG_RAYS.get();
    }

    public static int localJukeboxDebugMaxDistance() {
        return LOCAL_JUKEBOX_DEBUG_MAX_DISTANCE.get();
    }

    public static boolean localJukeboxDebugShowSourceMarker() {
        return LOCAL_JUKEBOX_DEBUG_SHOW_SOURCE_MARKER.get();
    }

    public static boolean localJukeboxDebugIgnoreDepth() {
        return LOCAL_JUKEBOX_DEBUG_IGNORE_DEPTH.get();
    }

    public static boolean localJukeboxDebugNearestSourceOnly() {
        return LOCAL_JUKEBOX_DEBUG_NEAREST_SOURCE_ONLY.get();
    }

    public static int localJukeboxMaxDebugRaySegments() {
        return LOCAL_JUKEBOX_MAX_DEBUG_RAY_SEGMENTS.get();
    }

    /**
     * May return 0, since this entry's lower bound is 0.
     */
    public static int localJukeboxMaxAcousticSources() {
        return LOCAL_JUKEBOX_MAX_ACOUSTIC_SOURCES.get();
    }

    public static float localJukeboxReverbStrength() {
        return LOCAL_JUKEBOX_REVERB_STRENGTH.get().floatValue();
    }

    public static float localJukeboxEchoStrength() {
        return LOCAL_JUKEBOX_ECHO_STRENGTH.get().floatValue();
    }

    public static boolean vanillaJukeboxAcousticSimulation() {
        return VANILLA_JUKEBOX_ACOUSTIC_SIMULATION.get();
    }
}
