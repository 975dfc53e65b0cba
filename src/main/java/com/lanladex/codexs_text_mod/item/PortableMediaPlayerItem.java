/*
 * Gives the portable media player two interactions. A normal use opens the playlist menu on the
 * server, backed by the held stack rather than by a jukebox. A sneaking use on a jukebox stores
 * that jukebox in the stack through BluetoothJukeboxLink. Block clicks reach useOn first, and the
 * game goes on to use() only when useOn returns PASS.
 */
package com.lanladex.codexs_text_mod.item;

import com.lanladex.codexs_text_mod.jukebox.BluetoothJukeboxLink;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class PortableMediaPlayerItem extends Item {
    public PortableMediaPlayerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            PortableMediaPlayerAccess access = new PortableMediaPlayerAccess(stack, serverPlayer.registryAccess());
            // Only the server opens the menu, and PORTABLE_POS stands where a block position would
            // otherwise go.
            JukeboxPlaylistMenu.open(serverPlayer, JukeboxPlaylistMenu.PORTABLE_POS, true, hand, access);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    // Sneak-using it on a jukebox links it; any other use on a block falls through to use().
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (player == null || !player.isShiftKeyDown() || !level.getBlockState(pos).is(Blocks.JUKEBOX)) {
            return InteractionResult.PASS;
        }

        // Only the server writes the link and shows its coordinates on the action bar. Returning
        // SUCCESS on both sides ends the click, so use() does not also open the menu.
        if (!level.isClientSide) {
            BluetoothJukeboxLink.store(context.getItemInHand(), level, pos);
            player.displayClientMessage(Component.translatable("message.codexs_text_mod.bluetooth_linked", pos.getX(), pos.getY(), pos.getZ()), true);
        }
        return InteractionResult.SUCCESS;
    }
}
