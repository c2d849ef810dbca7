// Stand-in for Minecraft's ByteTag (1.20.1, SRG names): a single byte, used here for booleans.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag implements Tag {
    final byte value;

    ByteTag(byte value) { this.value = value; }

    @Override
    public byte getId() { return 1; }

    @Override
    public String m_7916_() { return value + "b"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
