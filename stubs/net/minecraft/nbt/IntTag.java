// Stand-in for Minecraft's IntTag (1.20.1, SRG names): a single int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag implements Tag {
    final int value;

    IntTag(int value) { this.value = value; }

    @Override
    public byte getId() { return 3; }

    @Override
    public String m_7916_() { return Integer.toString(value); }

    @Override
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
