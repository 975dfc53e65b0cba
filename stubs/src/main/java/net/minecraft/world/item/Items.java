// Stand-in for the vanilla items the host uses: air, the discs (real song lengths) and a few plain items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item MUSIC_DISC_13 = disc("13", 178);
    public static final Item MUSIC_DISC_CAT = disc("cat", 185);
    public static final Item MUSIC_DISC_BLOCKS = disc("blocks", 345);
    public static final Item MUSIC_DISC_MELLOHI = disc("mellohi", 96);
    public static final Item MUSIC_DISC_11 = disc("11", 71);
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().stacksTo(1));
    public static final Item IRON_HELMET = register("iron_helmet", new Item.Properties().stacksTo(1));
    public static final Item APPLE = register("apple", new Item.Properties());

    private Items() {
    }

    private static Item disc(String name, float seconds) {
        ResourceLocation song = ResourceLocation.withDefaultNamespace(name);
        return register("music_disc_" + name, new Item.Properties().jukeboxPlayable(new JukeboxSong(song, seconds)));
    }

    private static Item register(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
