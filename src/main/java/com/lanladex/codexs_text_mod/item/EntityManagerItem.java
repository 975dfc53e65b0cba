package com.lanladex.codexs_text_mod.item;

import com.lanladex.codexs_text_mod.CodexsTextMod;
import com.lanladex.codexs_text_mod.PermissionRules;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityManagerItem extends Item {
    public EntityManagerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the screen. sidedSuccess gives SUCCESS on the client and CONSUME
        // on the server.
        if (level.isClientSide) {
            tryOpen(player);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /** Client side: opens the Entity Manager screen when the player may use it, else says why not. */
    public static void tryOpen(Player player) {
        // This check only gates the screen; the server checks the permission again for every
        // action.
        if (!PermissionRules.mayUseEntityTools(player)) {
            player.displayClientMessage(Component.translatable("message.codexs_text_mod.no_permission"), true);
            return;
        }
        // The screen is client-only code, so it is reached by name, as ModNetworking does.
        try {
            // open() is static, so invoke takes null as its target.
            Class.forName("com.lanladex.codexs_text_mod.client.EntityManagerScreen").getMethod("open").invoke(null);
        } catch (ReflectiveOperationException ex) {
            // If the class or method is missing, the failure is only logged and the player sees
            // nothing.
            CodexsTextMod.LOGGER.warn("Failed to open the Entity Manager screen", ex);
        }
    }
}
