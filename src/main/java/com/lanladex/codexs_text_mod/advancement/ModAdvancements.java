/*
 * Grants a fixed mod advancement to a server player by looking it up in the server's advancement
 * list and awarding one named criterion.
 */
package com.lanladex.codexs_text_mod.advancement;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ModAdvancements {
    private static final ResourceLocation DSP_IMMORTAL =
            ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "dsp_immortal");

    private ModAdvancements() {
    }

    public static void awardDspImmortal(ServerPlayer player) {
        AdvancementHolder advancement = player.server.getAdvancements().get(DSP_IMMORTAL);
        // If the server has no advancement under that id, nothing is awarded and no error is
        // raised.
        if (advancement != null) {
            player.getAdvancements().award(advancement, "equalizer_tuned");
        }
    }
}
