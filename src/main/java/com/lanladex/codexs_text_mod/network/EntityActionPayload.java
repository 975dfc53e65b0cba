/*
 * Network payload describing one entity action, such as changing NBT, health or glowing, killing
 * selected entities or a whole type, or giving an item, together with every parameter any of these
 * actions might need. The compact constructor clamps numeric ranges and replaces null strings, so
 * every instance, including a decoded one, is bounded. read and write encode the fields in one
 * fixed order, and STREAM_CODEC ties the two together.
 */
package com.lanladex.codexs_text_mod.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EntityActionPayload(
        Action action,
        int radius,
        List<Integer> entityIds,
        String entityType,
        String nbtText,
        float health,
        String itemId,
        int count,
        String slot,
        boolean glowing
) implements CustomPacketPayload
{
    public static final Type<EntityActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "entity_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EntityActionPayload> STREAM_CODEC =
            CustomPacketPayload.codec(EntityActionPayload::write, EntityActionPayload::read);

    public EntityActionPayload
    {
        // Example: a radius of 0 becomes 1 and 500 becomes 128; count is bounded to 1..64 in the
        // same way.
        radius = Math.max(1, Math.min(radius, 128));
        // List.copyOf makes an unmodifiable copy and throws on a null list or a null element.
        entityIds = List.copyOf(entityIds);
        // Null strings become empty, so write never receives null.
        entityType = entityType == null ? "" : entityType;
        nbtText = nbtText == null ? "" : nbtText;
        itemId = itemId == null ? "" : itemId;
        count = Math.max(1, Math.min(count, 64));
        slot = slot == null ? "" : slot;
    }

    public static EntityActionPayload read(RegistryFriendlyByteBuf buf)
    {
        // Fields must be read in exactly the order write emits them, because the encoding has no
        // field tags to recover from a mismatch.
        Action action = buf.readEnum(Action.class);
        int radius = buf.readVarInt();
        // The count prefix written by write says how many varint ids follow.
        int size = buf.readVarInt();
        List<Integer> ids = new ArrayList<>();

        for (int index = 0; index < size; index++)
        {
            ids.add(buf.readVarInt());
        }

        return new EntityActionPayload(
                action,
                radius,
                ids,
                buf.readUtf(128),
                buf.readUtf(2048),
                buf.readFloat(),
                buf.readUtf(128),
                buf.readVarInt(),
                buf.readUtf(32),
                buf.readBoolean()
        );
    }

    public void write(RegistryFriendlyByteBuf buf)
    {
        // Enums are sent by ordinal, so reordering the Action constants changes what an existing
        // packet means.
        buf.writeEnum(action);
        buf.writeVarInt(radius);
        buf.writeVarInt(entityIds.size());

        for (int id : entityIds)
        {
            buf.writeVarInt(id);
        }

        buf.writeUtf(entityType, 128);
        buf.writeUtf(nbtText, 2048);
        buf.writeFloat(health);
        buf.writeUtf(itemId, 128);
        buf.writeVarInt(count);
        buf.writeUtf(slot, 32);
        buf.writeBoolean(glowing);
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    public enum Action
    {
        MODIFY_NBT,
        SET_HEALTH,
        KILL_SELECTED,
        GIVE_ITEM,
        KILL_TYPE,
        SET_GLOWING
    }
}
