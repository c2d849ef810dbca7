/*
 * Forge event handlers that enforce claim protection on the server. They cancel block breaks,
 * placements, block-entity use and interaction with entities from three registry namespaces when
 * these happen inside another team's protected claim. They also strip protected blocks from
 * explosion lists and cancel same-team hits when team damage is off. Each check asks the
 * OrpSavedData for the server for a chunk's owner, the player's team and whether that team is
 * protected right now. Claim state goes to clients through NetworkHandler: to one player on login,
 * and to everyone every 400 server ticks.
 */
package com.quamevan.offlineraidforge.event;

import com.quamevan.offlineraidforge.config.OrpConfig;
import com.quamevan.offlineraidforge.data.OrpSavedData;
import com.quamevan.offlineraidforge.network.NetworkHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ProtectionEvents {
    /**
     * Counts END-phase server ticks since the last broadcast; it is an instance field, so each
     * registered instance keeps its own count.
     */
    private int syncTicks;

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // markMemberSeen is called here and again in onLogout, so it runs at both ends of a
        // session.
        OrpSavedData.get(player.f_8924_).markMemberSeen(player.m_20148_());
        // The send is queued through execute rather than run inline, so the claims go out as a
        // later task after the login handler returns.
        player.f_8924_.execute(() -> NetworkHandler.sendClaims(player));
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) OrpSavedData.get(player.f_8924_).markMemberSeen(player.m_20148_());
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Only player-on-player hits are considered: the target and the result of the source's
        // m_7639_ must both be ServerPlayers.
        if (!(event.getEntity() instanceof ServerPlayer target) || !(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        OrpSavedData data = OrpSavedData.get(attacker.f_8924_);
        String attackerTeam = data.getTeamOf(attacker.m_20148_());
        // Cancels only when team damage is off and both players resolve to the same non-null team;
        // two teamless players give a null attackerTeam and can still hurt each other.
        if (!data.isTeamDamageEnabled() && attackerTeam != null && attackerTeam.equals(data.getTeamOf(target.m_20148_()))) {
            event.setCanceled(true);
            status(attacker, "Team damage is disabled.");
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The counter is incremented before the compare, so it reaches 400 on the 400th END tick,
        // is reset, and a broadcast follows; at 20 ticks per second that is every 20 seconds.
        if (++this.syncTicks < 400) return;
        this.syncTicks = 0;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // If getCurrentServer returns null, the counter has still been reset and no broadcast is
        // sent for this round.
        if (server != null) NetworkHandler.broadcastClaims(server);
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && blocksPlayer(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            status(player, "This offline claim is protected.");
        }
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && blocksPlayer(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            status(player, "This offline claim is protected.");
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getLevel().m_5776_()) return;
        OrpSavedData data = OrpSavedData.get(player.f_8924_);

        // The ender chest rule (the Blocks.f_50265_ match, per the status text) is checked first
        // and applies in any chunk, claimed or not; it returns, so the claim check below is never
        // reached for that click.
        if (event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50265_)
                && !data.isEnderChestEnabled()
                && !bypass(player, data)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            status(player, "Ender Chests are disabled by an administrator.");
            return;
        }

        // Only positions where m_7702_ returns non-null are guarded here, so a right-click on any
        // other block in a protected claim goes through.
        if (event.getLevel().m_7702_(event.getPos()) != null && blocksPlayer(player, event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            status(player, "This offline claim's storage or machine is protected.");
        }
    }

    @SubscribeEvent public void onEntityInteract(PlayerInteractEvent.EntityInteract event) { protectVehicle(event, event.getTarget()); }
    @SubscribeEvent public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) { protectVehicle(event, event.getTarget()); }

    /**
     * Crouching interaction with a matched entity in another team's claim is refused even when
     * that team is not protected now; other interactions are refused only while the owner is
     * protected. Bypassing players and members of the owning team pass both checks.
     */
    private void protectVehicle(PlayerInteractEvent event, net.minecraft.world.entity.Entity target) {
        if (!(event.getEntity() instanceof ServerPlayer player) || target == null) return;
        if (!isSuperbWarfareEntity(target)) return;
        OrpSavedData data = OrpSavedData.get(player.f_8924_);
        if (bypass(player, data)) return;
        // The claim is looked up by the target entity's dimension id string and chunk, not the
        // player's.
        String dim = target.m_9236_().m_46472_().m_135782_().toString();
        String owner = data.getClaimOwner(dim, target.m_146902_());
        if (owner == null || owner.equals(data.getTeamOf(player.m_20148_()))) return;

        if (player.m_6144_()) {
            event.setCanceled(true);
            status(player, "You cannot crouch-pick up a vehicle in another team's claim.");
            return;
        }
        if (data.isTeamProtected(player.f_8924_, owner)) {
            event.setCanceled(true);
            status(player, "That vehicle is inside a protected offline claim.");
        }
    }

    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        // Explosions are filtered no matter what caused them. removeIf edits the event's own list,
        // so only positions in chunks whose owner is protected are spared, and the rest of the
        // blast still applies.
        if (event.getLevel().m_5776_() || !OrpConfig.enabled()) return;
        var server = event.getLevel().m_7654_();
        if (server == null) return;
        OrpSavedData data = OrpSavedData.get(server);
        String dim = event.getLevel().m_46472_().m_135782_().toString();
        event.getAffectedBlocks().removeIf(pos -> {
            String owner = data.getClaimOwner(dim, new ChunkPos(pos));
            return owner != null && data.isTeamProtected(server, owner);
        });
    }

    /**
     * True only when protection is enabled, the level is a Level whose m_5776_ is false, the
     * player does not bypass, and the chunk's owner differs from the player's team and is
     * protected. A teamless player is blocked by any protected claim, since owner.equals(null) is
     * false.
     */
    private static boolean blocksPlayer(ServerPlayer player, BlockGetter level, BlockPos pos) {
        if (!OrpConfig.enabled() || !(level instanceof Level actual) || actual.m_5776_()) return false;
        OrpSavedData data = OrpSavedData.get(player.f_8924_);
        if (bypass(player, data)) return false;
        String owner = data.getClaimOwner(actual.m_46472_().m_135782_().toString(), new ChunkPos(pos));
        return owner != null && !owner.equals(data.getTeamOf(player.m_20148_())) && data.isTeamProtected(player.f_8924_, owner);
    }

    private static boolean bypass(ServerPlayer player, OrpSavedData data) {
        // Both conditions are needed: an operator at level 2 whose op-bypass flag is off in the
        // saved data is checked like anyone else.
        return player.m_20310_(2) && data.isOpBypassing(player.m_20148_());
    }

    private static boolean isSuperbWarfareEntity(net.minecraft.world.entity.Entity entity) {
        // Matching is by the first component of the entity type's registry key against three fixed
        // strings; a type with no key never matches.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id == null) return false;
        return id.m_135827_().equals("superbwarfare")
                || id.m_135827_().equals("superb_warfare")
                || id.m_135827_().equals("superbwarfaremod");
    }

    private static void status(Player player, String text) {
        player.m_5661_(Component.m_237113_("[ORP] " + text), true);
    }
}
