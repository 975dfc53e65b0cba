/*
 * Decides from two config entries whether a player may use the entity manager tools.
 */
package com.lanladex.codexs_text_mod;

import net.minecraft.world.entity.player.Player;

public final class PermissionRules {
    private PermissionRules() {
    }

    public static boolean mayUseEntityTools(Player player) {
        // A null player or simple mode denies access before the access level is read.
        if (player == null || Config.simpleMode()) {
            return false;
        }

        return switch (Config.entityToolAccess()) {
            case DISABLED -> false;
            case CREATIVE_OR_OP -> player.isCreative() || player.hasPermissions(2);
            case OP_ONLY -> player.hasPermissions(2);
            case ANYONE -> true;
        };
    }
}
