// Stand-in host: starts the mod as NeoForge would and runs a single-player world with the player's actions.
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    /** Every message shown to the player, in order. */
    public static final List<String> MESSAGES = new ArrayList<>();
    public static final List<String> STARTUP = new ArrayList<>();
    public static final RegisterKeyMappingsEvent KEYS = new RegisterKeyMappingsEvent();
    public static ModContainer container;
    public static MinecraftServer server;
    public static ServerPlayer player;
    private static boolean started;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        start();
        STARTUP.forEach(System.out::println);
        JukeboxBlockEntity jukebox = (JukeboxBlockEntity) setBlock(new BlockPos(2, 64, 0), Blocks.JUKEBOX).getBlockEntity(new BlockPos(2, 64, 0));
        System.out.println("[start] jukebox block entity implements " + Arrays.toString(jukebox.getClass().getInterfaces()));
        Minecraft minecraft = Minecraft.getInstance();
        for (net.minecraft.client.CameraType type : net.minecraft.client.CameraType.values()) {
            minecraft.options.setCameraType(type);
            renderFrame();
            System.out.println("[start] camera " + type + " at " + minecraft.gameRenderer.getMainCamera().getPosition() + ", eyes at " + minecraft.player.getEyePosition());
        }
        System.exit(0);
    }

    /** Constructs the mod's @Mod classes (common, then client), posts the mod-bus events and opens the world. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        SoundDevice.install();
        Items.AIR.getClass();
        EntityType.PIG.getClass();
        IEventBus modBus = IEventBus.create();
        container = new ModContainer("codexs_text_mod");
        List<Class<?>> mods = findModClasses();
        mods.sort((a, b) -> Boolean.compare(isClientOnly(a), isClientOnly(b)));
        for (Class<?> modClass : mods) {
            // Only a public constructor taking exactly (IEventBus, ModContainer) is accepted; FML
            // also accepts constructors with fewer or other parameters, such as Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            STARTUP.add("[start] constructed " + modClass.getName());
        }
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(KEYS);
        BuiltInRegistries.REGISTRY.forEach((key, registry) -> registry.entries().keySet().stream()
                .filter(id -> id.getNamespace().equals(container.getModId()))
                .forEach(id -> STARTUP.add("[start] registered " + key.location().getPath() + " " + id)));
        BuiltInRegistries.get(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB).entries().values().forEach(tab -> STARTUP.add(
                "[start] creative tab \"" + tab.getDisplayName().getString() + "\", icon " + tab.getIconItem() + ", items " + tab.getDisplayItems()));
        PayloadRegistrar.REGISTERED.keySet().forEach(type -> STARTUP.add("[start] registered payload " + type.id()));
        KEYS.keyMappings.forEach(key -> STARTUP.add("[start] registered key mapping " + key.getName()));
        net.minecraft.client.gui.screens.MenuScreens.SCREENS.keySet().forEach(type -> STARTUP.add("[start] registered menu screen for " + BuiltInRegistries.get(net.minecraft.core.registries.Registries.MENU).getKey(type)));
        Path config = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get();
        STARTUP.add("[start] config " + config.resolve("codexs_text_mod-common.toml") + (Files.exists(config.resolve("codexs_text_mod-common.toml")) ? " loaded" : " absent: defaults"));
        STARTUP.add("[start] local music folder " + config.resolve("codexs_text_mod/local_music") + " exists: " + Files.isDirectory(config.resolve("codexs_text_mod/local_music")));
        STARTUP.add("[start] config screen factory registered: " + container.getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).isPresent());
        openWorld();
    }

    private static boolean isClientOnly(Class<?> modClass) {
        return Arrays.equals(modClass.getAnnotation(Mod.class).dist(), new Dist[] {Dist.CLIENT});
    }

    /** Scans the code source that holds the mod's neoforge.mods.toml for @Mod classes. */
    private static List<Class<?>> findModClasses() throws Exception {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        String text = toml.toString();
        Path root = text.startsWith("jar:")
                ? FileSystems.newFileSystem(URI.create(text.substring(0, text.indexOf("!/"))), Map.of()).getPath("/")
                : Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> mods = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Classes under a mixin folder are not loaded, since Mixin refuses to let mixin
            // classes be loaded directly.
            for (Path file : files.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("/mixin/")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Launcher.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) {
                    mods.add(type);
                }
            }
        }
        return mods;
    }

    private static void openWorld() throws IOException {
        server = new MinecraftServer();
        ServerLevel level = server.overworld;
        ClientLevel clientLevel = new ClientLevel(level);
        player = new ServerPlayer(server, level);
        player.permissionLevel = 4;
        level.addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = clientLevel;
        minecraft.player = new LocalPlayer(clientLevel, player);
        minecraft.player.permissionLevel = 4;
        clientLevel.addFreshEntity(minecraft.player);
        moveTo(0.5, 64, 0.5);
        STARTUP.add("[start] world open: " + level.dimension().location() + ", game dir " + net.neoforged.fml.loading.FMLPaths.GAMEDIR.get());
    }

    /** Prints and keeps a message shown to the player. */
    public static void show(Component message, boolean actionBar) {
        String text = message.getString();
        MESSAGES.add(text);
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + text);
    }

    public static LocalPlayer localPlayer() {
        return Minecraft.getInstance().player;
    }

    private static List<Player> players() {
        return List.of(localPlayer(), player);
    }

    public static void moveTo(double x, double y, double z) {
        players().forEach(p -> p.setPos(x, y, z));
    }

    public static void look(float yRot, float xRot) {
        players().forEach(p -> {
            p.setYRot(yRot);
            p.setXRot(xRot);
        });
    }

    public static void setSneaking(boolean sneaking) {
        players().forEach(p -> p.setShiftKeyDown(sneaking));
    }

    public static void setAccess(boolean creative, int permissionLevel) {
        players().forEach(p -> {
            p.creative = creative;
            p.permissionLevel = permissionLevel;
        });
    }

    public static Level setBlock(BlockPos pos, net.minecraft.world.level.block.Block block) {
        server.overworld.setBlockAndUpdate(pos, block.defaultBlockState());
        return server.overworld;
    }

    public static <T extends Entity> T summon(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(server.overworld);
        entity.setPos(x, y, z);
        server.overworld.addFreshEntity(entity);
        return entity;
    }

    /** Uses the item in a hand, on the client and then on the server. */
    public static void useItem(InteractionHand hand) {
        for (Player side : players()) {
            ItemStack stack = side.getItemInHand(hand);
            // Item.use is called directly on each side, with no RightClickItem event posted first,
            // unlike NeoForge.
            stack.getItem().use(side.level(), side, hand);
        }
    }

    /** Right-clicks a block with the main hand: the event, the jukebox's own insert/eject, then the item. */
    public static void useItemOn(BlockPos pos) {
        boolean handled = false;
        for (Player side : players()) {
            // Cancelling on either side stops the whole click for both sides.
            handled |= NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(side, InteractionHand.MAIN_HAND, pos)).isCanceled();
        }
        if (handled) {
            return;
        }
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        boolean skipBlock = player.isShiftKeyDown() && !held.isEmpty();
        if (!skipBlock && player.level().getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox) {
            if (!jukebox.getTheItem().isEmpty()) {
                jukebox.popOutTheItem();
                return;
            }
            if (held.has(DataComponents.JUKEBOX_PLAYABLE)) {
                // One record is always taken from the held stack, even in creative mode, where
                // vanilla leaves the stack as it was.
                jukebox.setTheItem(held.split(1));
                return;
            }
        }
        InteractionResult result = InteractionResult.PASS;
        for (Player side : players()) {
            InteractionResult sideResult = held.getItem().useOn(new UseOnContext(side, InteractionHand.MAIN_HAND, pos));
            // Only the server side's result decides whether the plain item use runs next.
            result = side == player ? sideResult : result;
        }
        if (result == InteractionResult.PASS) {
            useItem(InteractionHand.MAIN_HAND);
        }
    }

    /** Clicks a slot of the open menu on the server; the next tick copies it to the client. */
    public static void clickSlot(int slot, ClickType type) {
        // The mouse button is always 0.
        player.containerMenu.clicked(slot, 0, type, player);
    }

    /** One game tick: the server's work and level, then the client's tick, sounds and audio lines. */
    public static void tick() {
        server.tickServer();
        if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
            localPlayer().closeContainer();
            Minecraft.getInstance().setScreen(null);
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Tick counts are bumped by hand, since the players are never ticked as entities here.
        players().forEach(p -> p.tickCount++);
        if (minecraft.player.containerMenu != null && player.containerMenu != null) {
            minecraft.player.containerMenu.copyFrom(player.containerMenu);
        }
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.getSoundManager().tick(false);
        SoundDevice.tick();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Renders one frame: sets up the camera for the current perspective and posts the level stages. */
    public static void renderFrame() {
        Minecraft minecraft = Minecraft.getInstance();
        net.minecraft.client.CameraType type = minecraft.options.getCameraType();
        minecraft.gameRenderer.getMainCamera().setup(minecraft.level, minecraft.player, !type.isFirstPerson(), type.isMirrored(), 1.0F);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, minecraft.gameRenderer.getMainCamera()));
        }
    }

    /** F3+B: toggles hitboxes. */
    public static void toggleHitboxes() {
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        dispatcher.setRenderHitBoxes(!dispatcher.shouldRenderHitBoxes());
    }
}
