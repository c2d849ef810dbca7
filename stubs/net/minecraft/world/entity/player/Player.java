// Stand-in for Minecraft's Player (Mojang and 1.20.1 SRG names): profile, abilities, inventory and the
// chat and action-bar lines the player was sent.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** Each line this player was shown, as "chat: …", "actionbar: …" or "failure: …". */
    public final List<String> messages = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level, profile.getId());
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public GameProfile m_36316_() { return profile; }
    public Component getName() { return Component.literal(profile.getName()); }

    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    /** Dropped items are not kept in this stand-in's world. */
    public void spawnAtLocation(ItemStack stack) {}

    public boolean hasPermissions(int level) { return false; }
    public boolean m_20310_(int level) { return hasPermissions(level); }

    public void sendSystemMessage(Component message) { messages.add("chat: " + message.getString()); }
    public void m_213846_(Component message) { sendSystemMessage(message); }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }
    public void m_5661_(Component message, boolean actionBar) { displayClientMessage(message, actionBar); }
}
