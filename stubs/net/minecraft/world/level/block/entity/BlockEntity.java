// Stand-in for Minecraft's BlockEntity: marks that a position holds a block entity.
package net.minecraft.world.level.block.entity;

public class BlockEntity {}
