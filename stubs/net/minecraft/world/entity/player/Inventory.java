// Stand-in for Minecraft's Inventory: 36 stacks of items.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();

    public boolean add(ItemStack stack) {
        for (ItemStack held : items) {
            if (held.getItem() == stack.getItem()) { held.grow(stack.getCount()); return true; }
        }
        if (items.size() >= 36) return false;
        items.add(new ItemStack(stack.getItem(), stack.getCount()));
        return true;
    }

    /** Takes one of the item, as using a held block item does; false when there is none. */
    public boolean removeOne(Item item) {
        for (ItemStack held : items) {
            if (held.getItem() == item) {
                held.shrink(1);
                items.removeIf(ItemStack::isEmpty);
                return true;
            }
        }
        return false;
    }

    public int countItem(Item item) {
        return items.stream().filter(s -> s.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }

    public void setChanged() {}
}
