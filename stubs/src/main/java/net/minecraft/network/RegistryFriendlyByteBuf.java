// Stand-in for the registry-aware packet buffer.
package net.minecraft.network;

/**
 * Holds no registry access here.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
