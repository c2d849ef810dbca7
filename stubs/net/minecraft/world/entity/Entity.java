// Stand-in for Minecraft's Entity (Mojang and 1.20.1 SRG names): type, id, level, position and
// sneaking.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final UUID uuid;
    private Level level;
    /**
     * Starts at y 64; a new Minecraft entity starts at the origin and keeps an exact Vec3 position
     * besides the block position.
     */
    private BlockPos pos = new BlockPos(0, 64, 0);
    private boolean shiftKeyDown;

    public Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public EntityType<?> getType() { return type; }
    public EntityType<?> m_6095_() { return type; }

    public UUID getUUID() { return uuid; }
    public UUID m_20148_() { return uuid; }

    public Level level() { return level; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public void setPos(BlockPos pos) { this.pos = pos; }
    public BlockPos blockPosition() { return pos; }
    public BlockPos m_20183_() { return pos; }
    public ChunkPos chunkPosition() { return new ChunkPos(pos); }
    public ChunkPos m_146902_() { return chunkPosition(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
}
