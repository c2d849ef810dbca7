// Stand-in for Minecraft's Abilities: the creative instant-build flag.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
