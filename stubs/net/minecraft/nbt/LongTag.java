// Stand-in for Minecraft's LongTag (1.20.1, SRG names): a single long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag implements Tag {
    final long value;

    LongTag(long value) { this.value = value; }

    @Override
    public byte getId() { return 4; }

    @Override
    public String m_7916_() { return value + "L"; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
