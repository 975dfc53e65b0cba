/*
 * Registers one sound event, local_jukebox, under the mod namespace as a variable-range event, so
 * how far it can be heard follows the volume it is played at rather than a fixed range.
 */
package com.lanladex.codexs_text_mod.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "codexs_text_mod");

    public static final DeferredHolder<SoundEvent, SoundEvent> LOCAL_JUKEBOX = SOUND_EVENTS.register(
            "local_jukebox",
            location -> SoundEvent.createVariableRangeEvent(location)
    );

    private ModSounds() {
    }
}
