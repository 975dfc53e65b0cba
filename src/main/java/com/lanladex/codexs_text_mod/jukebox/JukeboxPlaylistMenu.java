/*
 * Container menu showing a 32-slot disc playlist as a 4×8 grid above the player's inventory and
 * hotbar, and carrying the equalizer gains. On the server it wraps the playlist handler from the
 * jukebox block entity or the portable item. On the client it is built from the buffer that open
 * writes (position, gains, portable flag and hand) around a new empty handler whose slots are
 * filled by menu sync. Portable menus use PORTABLE_POS with null level access, while block menus
 * check for a jukebox within 8 blocks. onRightClickBlock is the sneak-click path that opens the
 * block variant.
 */
package com.lanladex.codexs_text_mod.jukebox;

import com.lanladex.codexs_text_mod.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class JukeboxPlaylistMenu extends AbstractContainerMenu {
	public static final int PLAYLIST_SLOTS = 32;
	public static final BlockPos PORTABLE_POS = new BlockPos(0, -2048, 0);
	/**
	 * Menu slot indices run 0–31 for the playlist, then 32–58 for the main inventory and 59–67 for
	 * the hotbar. PLAYER_END is exclusive.
	 */
	private static final int PLAYLIST_START = 0;
	private static final int PLAYER_START = PLAYLIST_SLOTS;
	private static final int PLAYER_END = PLAYLIST_SLOTS + 36;

	private final BlockPos pos;
	private final ContainerLevelAccess access;
	private final int[] equalizerGains;
	private final boolean portable;
	private final InteractionHand portableHand;

	/**
	 * Reads the fields in the order open writes them. The gains count is fixed at
	 * JukeboxEqualizerSettings.BANDS.
	 */
	public JukeboxPlaylistMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
		this(containerId, inventory, buffer.readBlockPos(), readEqualizerGains(buffer), readPortable(buffer), readPortableHand(buffer), new ItemStackHandler(PLAYLIST_SLOTS), ContainerLevelAccess.NULL);
	}

	public JukeboxPlaylistMenu(int containerId, Inventory inventory, BlockPos pos, ItemStackHandler playlist, ContainerLevelAccess access) {
		this(containerId, inventory, pos, JukeboxEqualizerSettings.defaults(), false, InteractionHand.MAIN_HAND, playlist, access);
	}

	public JukeboxPlaylistMenu(int containerId, Inventory inventory, BlockPos pos, int[] equalizerGains, boolean portable, InteractionHand portableHand, ItemStackHandler playlist, ContainerLevelAccess access) {
		super(ModMenus.JUKEBOX_PLAYLIST.get(), containerId);
		this.pos = pos;
		this.access = access;
		this.equalizerGains = JukeboxEqualizerSettings.sanitized(equalizerGains);
		this.portable = portable;
		this.portableHand = portableHand;

		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 8; column++) {
				// Playlist index 9, for example, sits at row 1 and column 1, drawn at x 26 and y
				// 36.
				int slot = column + row * 8;
				addSlot(new DiscSlot(playlist, slot, 8 + column * 18, 18 + row * 18));
			}
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Inventory indices 9–35 are the main rows. Indices 0–8 form the hotbar, placed
				// below at y 162.
				addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 104 + row * 18));
			}
		}

		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, 8 + column * 18, 162));
		}
	}

	public static JukeboxPlaylistMenu server(int containerId, Inventory inventory, BlockPos pos, JukeboxPlaylistAccess playlistAccess) {
		return new JukeboxPlaylistMenu(containerId, inventory, pos, playlistAccess.codexsTextMod$getEqualizerGains(), false, InteractionHand.MAIN_HAND, playlistAccess.codexsTextMod$getPlaylist(), ContainerLevelAccess.create(inventory.player.level(), pos));
	}

	public static JukeboxPlaylistMenu portable(int containerId, Inventory inventory, InteractionHand hand, JukeboxPlaylistAccess playlistAccess) {
		return new JukeboxPlaylistMenu(containerId, inventory, PORTABLE_POS, playlistAccess.codexsTextMod$getEqualizerGains(), true, hand, playlistAccess.codexsTextMod$getPlaylist(), ContainerLevelAccess.NULL);
	}

	// Writes the buffer in the order the buffer constructor reads it.
	public static void open(ServerPlayer player, BlockPos pos, boolean portable, InteractionHand hand, JukeboxPlaylistAccess playlistAccess) {
		player.openMenu(new SimpleMenuProvider(
				(id, inventory, p) -> portable ? portable(id, inventory, hand, playlistAccess) : server(id, inventory, pos, playlistAccess),
				Component.translatable("container.codexs_text_mod.jukebox_playlist")), buffer -> {
			buffer.writeBlockPos(pos);
			// The reader takes exactly BANDS varints, so this array must have that length for the
			// boolean and the hand after it to line up.
			for (int gain : playlistAccess.codexsTextMod$getEqualizerGains()) {
				buffer.writeVarInt(gain);
			}
			buffer.writeBoolean(portable);
			buffer.writeEnum(hand);
		});
	}

	// Sneak + right-click with an empty main hand opens a jukebox's playlist instead of ejecting its disc.
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		Player player = event.getEntity();
		JukeboxPlaylistAccess playlistAccess = accessFrom(player.level().getBlockEntity(event.getPos()));
		if (!player.isShiftKeyDown() || !player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty() || playlistAccess == null) {
			return;
		}

		// Both sides cancel with a SUCCESS result so that neither runs the normal block use. Only
		// the server opens the menu, which then syncs to the client.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (player instanceof ServerPlayer serverPlayer) {
			open(serverPlayer, event.getPos(), false, InteractionHand.MAIN_HAND, playlistAccess);
		}
	}

	public BlockPos pos() {
		return pos;
	}

	public boolean portable() {
		return portable;
	}

	public InteractionHand portableHand() {
		return portableHand;
	}

	/**
	 * A band outside the array reads as 0.
	 */
	public int equalizerGain(int band) {
		return band >= 0 && band < equalizerGains.length ? equalizerGains[band] : 0;
	}

	/**
	 * Out-of-range bands are ignored, and stored gains always pass through clampGain.
	 */
	public void setEqualizerGain(int band, int gainTenths) {
		if (band >= 0 && band < equalizerGains.length) {
			equalizerGains[band] = JukeboxEqualizerSettings.clampGain(gainTenths);
		}
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}

		ItemStack stack = slot.getItem();
		ItemStack result = stack.copy();
		if (index < PLAYER_START) {
			if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) {
				return ItemStack.EMPTY;
			}
		} else {
			if (!isDisc(stack)) {
				return ItemStack.EMPTY;
			}
			if (!moveItemStackTo(stack, PLAYLIST_START, PLAYLIST_SLOTS, false)) {
				return ItemStack.EMPTY;
			}
		}

		// A fully moved source slot is cleared through setByPlayer, while a partial remainder only
		// marks the slot changed.
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}

		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		// A portable menu stays open as long as the recorded hand holds any item.
		if (portable) {
			return !player.getItemInHand(portableHand).isEmpty();
		}
		// Requires the block at pos to still be a jukebox and the player to be within 8 blocks
		// (squared distance 64) of its centre. With null access, as on the client, evaluate falls
		// back to true.
		return access.evaluate((level, blockPos) -> level.getBlockState(blockPos).is(Blocks.JUKEBOX)
				&& player.distanceToSqr(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5) <= 64.0, true);
	}

	@Nullable
	public static JukeboxPlaylistAccess accessFrom(BlockEntity blockEntity) {
		return blockEntity instanceof JukeboxPlaylistAccess access ? access : null;
	}

	private static boolean isDisc(ItemStack stack) {
		return stack.has(DataComponents.JUKEBOX_PLAYABLE);
	}

	private static int[] readEqualizerGains(RegistryFriendlyByteBuf buffer) {
		int[] gains = new int[JukeboxEqualizerSettings.BANDS];
		for (int i = 0; i < gains.length; i++) {
			gains[i] = buffer.readVarInt();
		}
		return JukeboxEqualizerSettings.sanitized(gains);
	}

	private static boolean readPortable(RegistryFriendlyByteBuf buffer) {
		return buffer.readBoolean();
	}

	private static InteractionHand readPortableHand(RegistryFriendlyByteBuf buffer) {
		return buffer.readEnum(InteractionHand.class);
	}

	/**
	 * Accepts only items with JUKEBOX_PLAYABLE and holds one per slot, which is also the limit
	 * moveItemStackTo follows during shift-clicks.
	 */
	private static final class DiscSlot extends SlotItemHandler {
		private DiscSlot(ItemStackHandler itemHandler, int index, int xPosition, int yPosition) {
			super(itemHandler, index, xPosition, yPosition);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return isDisc(stack);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}
	}
}
