// Stand-in for Minecraft's NbtIo (1.20.1, SRG names): reads and writes a compound tag as uncompressed binary.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(10);
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound tag");
            in.readUTF();
            return (CompoundTag) readPayload(in, (byte) 10, 0);
        }
    }

    private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int count = in.readInt();
                if (count < 0 || (elementType == 0 && count > 0))
                    throw new IOException("Bad list: type " + elementType + ", count " + count);
                ListTag list = new ListTag();
                for (int i = 0; i < count; i++) list.add(readPayload(in, elementType, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String name = in.readUTF();
                    tag.tags.put(name, readPayload(in, t, depth + 1));
                }
                return tag;
            }
            // Only byte, int, long, string, list and compound tags are read here; Minecraft's
            // NbtIo also reads short, float, double and array tags, which this stub rejects with
            // an IOException.
            default: throw new IOException("Unsupported tag type " + type);
        }
    }
}
