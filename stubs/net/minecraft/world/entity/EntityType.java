// Stand-in for Minecraft's EntityType: an entity kind, named by the entity type registry; unknown ids
// are registered on first use.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = byId("minecraft:player");

    @SuppressWarnings("unchecked")
    public static EntityType<Entity> byId(String id) {
        ResourceLocation key = new ResourceLocation(id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(key);
        return (EntityType<Entity>) (type != null ? type : BuiltInRegistries.ENTITY_TYPE.register(key, new EntityType<>()));
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
