// Stand-in for Minecraft's StringTag (1.20.1, SRG names): a single string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override
    public byte getId() { return 8; }

    @Override
    public String m_7916_() { return value; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    static String text(Tag tag) {
        if (!(tag instanceof StringTag s)) return tag.m_7916_();
        // Always uses double quotes; Minecraft switches to single quotes when the text holds a
        // double quote.
        return '"' + s.value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
