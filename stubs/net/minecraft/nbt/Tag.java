// Stand-in for Minecraft's Tag (1.20.1, SRG names): a typed NBT value that can write its payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    String m_7916_();

    void write(DataOutput out) throws IOException;
}
