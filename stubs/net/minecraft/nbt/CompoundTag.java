// Stand-in for Minecraft's CompoundTag (1.20.1, SRG names): a named map of tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    public ListTag m_128437_(String key, int elementType) {
        // Minecraft returns a stored empty list itself; this stub returns a fresh, unstored list
        // whenever the stored one is empty.
        return tags.get(key) instanceof ListTag l && !l.isEmpty() && l.elementType == elementType ? l : new ListTag();
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    /**
     * Minecraft's numeric getters read any numeric tag type; these stub getters give 0 or false
     * unless that exact tag type is stored.
     */
    public long m_128454_(String key) { return tags.get(key) instanceof LongTag l ? l.value : 0L; }

    public int m_128451_(String key) { return tags.get(key) instanceof IntTag i ? i.value : 0; }

    public boolean m_128471_(String key) { return tags.get(key) instanceof ByteTag b && b.value != 0; }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || (type == 99 && tag.getId() >= 1 && tag.getId() <= 6);
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }

    public void m_128356_(String key, long v) { tags.put(key, new LongTag(v)); }

    public void m_128405_(String key, int v) { tags.put(key, new IntTag(v)); }

    public Tag m_128365_(String key, Tag v) {
        if (v == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, v);
    }

    public void m_128379_(String key, boolean v) { tags.put(key, new ByteTag((byte) (v ? 1 : 0))); }

    @Override
    public byte getId() { return 10; }

    @Override
    public String m_7916_() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + StringTag.text(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
}
