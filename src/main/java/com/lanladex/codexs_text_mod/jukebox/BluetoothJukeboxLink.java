/*
 * Keeps a jukebox link in a portable media player's custom data. store writes the jukebox's
 * dimension id and position into one compound under LINK_TAG, and activeLink reads it back from
 * whichever hand holds a linked player. Callers test a jukebox with Link.matches and read the
 * fixed factor of 2 from rangeMultiplier.
 */
package com.lanladex.codexs_text_mod.jukebox;

import com.lanladex.codexs_text_mod.registry.ModItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

// A portable media player linked to a jukebox hears it over a longer range (see LocalJukeboxAcoustics).
public final class BluetoothJukeboxLink {
	private static final String LINK_TAG = "BluetoothLink";
	private static final double RANGE_MULTIPLIER = 2.0;

	private BluetoothJukeboxLink() {
	}

	public static Optional<Link> activeLink(Player player) {
		// The main hand is checked before the off hand, and a player without a link in one hand
		// falls through to the other.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.getItemInHand(hand);
			if (!stack.is(ModItems.PORTABLE_MEDIA_PLAYER.get())) {
				continue;
			}
			// Absent keys read as an empty compound and an empty array.
			CompoundTag link = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(LINK_TAG);
			int[] pos = link.getIntArray("Pos");
			// Any array length other than 3 counts as no link, so an unlinked stack never throws
			// here.
			if (pos.length == 3) {
				return Optional.of(new Link(link.getString("Dimension"), new BlockPos(pos[0], pos[1], pos[2])));
			}
		}
		return Optional.empty();
	}

	public static void store(ItemStack stack, Level level, BlockPos pos) {
		CompoundTag link = new CompoundTag();
		link.putString("Dimension", level.dimension().location().toString());
		link.putIntArray("Pos", new int[] {pos.getX(), pos.getY(), pos.getZ()});
		// Only LINK_TAG is replaced, so other custom data survives and relinking overwrites the
		// old link.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(LINK_TAG, link));
	}

	public record Link(String dimension, BlockPos pos) {
		public boolean matches(Level level, BlockPos jukeboxPos) {
			return dimension.equals(level.dimension().location().toString()) && pos.equals(jukeboxPos);
		}

		public double rangeMultiplier() {
			return RANGE_MULTIPLIER;
		}
	}
}
