// Stand-in for Minecraft's ListTag (1.20.1, SRG names): a list of tags that all share one type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    byte elementType;

    public ListTag() {}

    private void check(Tag tag, boolean onlyElement) {
        if (list.isEmpty() || onlyElement) elementType = tag.getId();
        else if (tag.getId() != elementType)
            throw new UnsupportedOperationException("Adding tag of type " + tag.getId() + " to list of " + elementType);
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag set(int index, Tag tag) {
        // Replacing the only element with a tag of another type retypes the list here; Minecraft's
        // ListTag throws UnsupportedOperationException instead.
        check(tag, list.size() == 1 && index == 0);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag, false);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    @Override
    public byte getId() { return 9; }

    @Override
    public String m_7916_() { return list.stream().map(StringTag::text).collect(Collectors.joining(",", "[", "]")); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : elementType);
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }
}
