// Stand-in for Minecraft's ResourceKey (Mojang and 1.20.1 SRG names): a typed id.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    /**
     * Minecraft also takes a registry key; here equality rests on the location alone.
     */
    public static <T> ResourceKey<T> create(ResourceLocation location) { return new ResourceKey<>(location); }

    public ResourceLocation location() { return location; }
    public ResourceLocation m_135782_() { return location; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && location.equals(k.location); }
    @Override public int hashCode() { return location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + location + "]"; }
}
