// Stand-in for the packet buffer: the wire encoding the mod's codecs use.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private DataInputStream in() {
        // Bytes are copied once, at the first read, so anything written later can't be read back;
        // the game's buffer reads and writes one store.
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
        return in;
    }

    private interface Read<T> {
        T read(DataInputStream in) throws IOException;
    }

    private interface Write {
        void write(DataOutputStream out) throws IOException;
    }

    private <T> T read(Read<T> reader) {
        try {
            return reader.read(in());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private FriendlyByteBuf write(Write writer) {
        try {
            writer.write(out);
            return this;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return write(out -> {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                out.writeByte(rest & 0x7F | 0x80);
                rest >>>= 7;
            }
            out.writeByte(rest);
        });
    }

    public int readVarInt() {
        return read(in -> {
            int value = 0;
            // There is no length limit here, unlike the game, which throws once a VarInt runs past
            // five bytes.
            for (int shift = 0; ; shift += 7) {
                byte b = in.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
        });
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return write(out -> out.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(DataInputStream::readBoolean);
    }

    public FriendlyByteBuf writeFloat(float value) {
        return write(out -> out.writeFloat(value));
    }

    public float readFloat() {
        return read(DataInputStream::readFloat);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return write(out -> {
            // Three ints take 12 bytes; the game packs the position into one 8-byte long.
            out.writeInt(pos.getX());
            out.writeInt(pos.getY());
            out.writeInt(pos.getZ());
        });
    }

    public BlockPos readBlockPos() {
        return read(in -> new BlockPos(in.readInt(), in.readInt(), in.readInt()));
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, Short.MAX_VALUE);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        return write(out -> out.write(utf));
    }

    public String readUtf() {
        return readUtf(Short.MAX_VALUE);
    }

    public String readUtf(int maxLength) {
        byte[] utf = new byte[readVarInt()];
        read(in -> {
            in.readFully(utf);
            return null;
        });
        String value = new String(utf, StandardCharsets.UTF_8);
        // The length is checked only after decoding, and the error is IllegalArgumentException
        // where the game throws DecoderException.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than " + maxLength);
        }
        return value;
    }
}
