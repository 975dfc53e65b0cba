// Stand-in for a packet codec.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    interface StreamMemberEncoder<B, V> {
        void encode(V value, B buffer);
    }

    interface StreamDecoder<B, V> {
        V decode(B buffer);
    }
}
