// Stand-in for Minecraft's InventoryMenu: there is no client to send slot changes to.
package net.minecraft.world.inventory;

public class InventoryMenu {
    public void broadcastChanges() {}
}
