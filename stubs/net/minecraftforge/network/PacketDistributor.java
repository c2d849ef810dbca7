// Stand-in for Forge's PacketDistributor: one player, or every player on the running server.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<T> player) { return new PacketTarget(List.of((ServerPlayer) player.get())); }

    /**
     * Snapshots the player list when called; Forge finds every player only when sending.
     */
    public PacketTarget noArg() { return new PacketTarget(List.copyOf(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_())); }

    public record PacketTarget(List<ServerPlayer> players) {}
}
