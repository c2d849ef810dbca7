package com.quamevan.offlineraid.events;

import com.quamevan.offlineraid.OfflineRaidProtection;
import com.quamevan.offlineraid.data.ORPSavedData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Protection logic by rule:
 * - A team's claims are protected once all its members have been offline for at least offlineProtectMs.
 * - Members of the owning team are never blocked in their own claims.
 * - In others' claims, while the owning team is protected:
 *     - BREAK blocked
 *     - PLACE blocked (the loader hands the item back when the place event is cancelled)
 *     - Block-entity INTERACT blocked
 *     - Explosions do not destroy claimed blocks
 * - Superb Warfare vehicles: in others' claims, sneaking interaction (pick up) is always blocked;
 *   other interaction is blocked while the owning team is protected.
 * - ENDER CHEST GLOBAL TOGGLE: admins can disable ender chest interaction entirely
 *   (ops with bypass enabled are exempt).
 */
@EventBusSubscriber(modid = OfflineRaidProtection.MODID)
public final class ORPProtectionEvents {

    /** Duration to protect after all members go offline. 0 = protect whenever all members are offline. */
    private static long offlineProtectMs = 30L * 60L * 1000L; // default 30 minutes

    /** Set offline protection duration from commands (admin). */
    public static void setOfflineProtectMinutes(int minutes) {
        // Negative input is clamped to 0, which means protect as soon as everyone is offline. The
        // multiply is done in long, so 30 gives 1,800,000 ms without int overflow.
        offlineProtectMs = Math.max(0, minutes) * 60L * 1000L;
    }

    /** Getter for debug/commands. */
    public static long getOfflineProtectMinutes() {
        // Integer division floors: a stored 90,000 ms would read back as 1 minute.
        return offlineProtectMs / (60L * 1000L);
    }

    // ---------- Reflection helpers (MC/NeoForge API compatibility) ----------

    /** Get server via reflection across mappings. */
    private static MinecraftServer serverOf(ServerPlayer p) {
        // Player level/LevelAccessor
        Object level = null;

        // Try several possible accessor names
        String[] methodNames = new String[] {
                "level",
                "getCommandSenderWorld",
                "getLevel"
        };
        // Each candidate accessor is tried in order and failures are swallowed. The first non-null
        // level wins.
        for (String name : methodNames) {
            try {
                Method m = p.getClass().getMethod(name);
                level = m.invoke(p);
                if (level != null) break;
            } catch (Throwable ignored) {}
        }
        if (level == null) {
            // Try public field "level"
            try {
                Field f = p.getClass().getField("level");
                level = f.get(p);
            } catch (Throwable ignored) {}
        }
        // Nothing here catches this, so an unresolvable level makes the calling event handler
        // throw.
        if (level == null) {
            throw new RuntimeException("Could not access player level/world to get server.");
        }

        // Try to get server from level.getServer()
        try {
            Method m = level.getClass().getMethod("getServer");
            Object s = m.invoke(level);
            if (s instanceof MinecraftServer ms) return ms;
        } catch (Throwable ignored) {}

        // If level has a public field "server"
        try {
            Field f = level.getClass().getField("server");
            Object s = f.get(level);
            if (s instanceof MinecraftServer ms) return ms;
        } catch (Throwable ignored) {}

        // Reached only when neither getServer() nor a public server field yields a
        // MinecraftServer.
        throw new RuntimeException("Could not resolve MinecraftServer from level/world: " + level.getClass().getName());
    }

    /** OP check across mappings/signatures. */
    private static boolean isOp(MinecraftServer server, ServerPlayer p) {
        // Returns false rather than throwing, so a missing server or player just means no op
        // bypass.
        if (server == null || p == null) return false;

        // PlayerList#isOp(...) variants
        try {
            Object pl = server.getPlayerList();
            if (pl == null) return false;

            // Try different identity forms (GameProfile/UUID/String/Player)
            Object gp = null;
            try { gp = p.getClass().getMethod("getGameProfile").invoke(p); } catch (Throwable ignored) {}

            // Try single-argument isOp signatures
            for (Method m : pl.getClass().getMethods()) {
                String n = m.getName();
                if (!n.equals("isOp")) continue;
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length != 1) continue;

                Class<?> pt = ps[0];
                try {
                    // Player
                    if (pt.isInstance(p)) {
                        Object r = m.invoke(pl, p);
                        if (r instanceof Boolean b) return b;
                    }
                    // GameProfile
                    if (gp != null && pt.isInstance(gp)) {
                        Object r = m.invoke(pl, gp);
                        if (r instanceof Boolean b) return b;
                    }
                    // UUID
                    if (pt == UUID.class) {
                        Object r = m.invoke(pl, p.getUUID());
                        if (r instanceof Boolean b) return b;
                    }
                    // String (username)
                    if (pt == String.class) {
                        Object r = m.invoke(pl, p.getName().getString());
                        if (r instanceof Boolean b) return b;
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}

        // If not OP, treat as not-bypass
        return false;
    }

    /** Unified bypass checker used by our events. */
    private static boolean bypassEnabled(MinecraftServer server, ORPSavedData data, ServerPlayer p) {
        // Bypass needs both op status and the per-player toggle in saved data. De-opping a player
        // ends their bypass even if the toggle stays on.
        if (data == null || p == null) return false;
        // Only ops can bypass
        if (!isOp(server, p)) return false;
        return data.isOpBypassing(p.getUUID());
    }

    /** Refund the placed item into inventory if not in creative. */
    private static void refundIfConsumed(ServerPlayer p, BlockEvent.EntityPlaceEvent e) {
        if (p == null || e == null) return;
        // Creative? (abilities.instabuild via reflection for compatibility)
        try {
            Object abilities = p.getAbilities();
            if (abilities != null) {
                try {
                    Field f = abilities.getClass().getField("instabuild");
                    Object v = f.get(abilities);
                    if (v instanceof Boolean b && b) return; // creative, no refund
                } catch (Throwable ignored) {}
                try {
                    Method m = abilities.getClass().getMethod("instabuild");
                    Object v = m.invoke(abilities);
                    if (v instanceof Boolean b && b) return;
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}

        try {
            BlockState placed = e.getPlacedBlock();
            if (placed == null) return;

            // Map block -> item, give one stack back
            Item item = placed.getBlock().asItem();
            if (item == null) return;

            String key = String.valueOf(BuiltInRegistries.ITEM.getKey(item));
            // Blocks without an item form map to air. Handing back an air stack would give the
            // player nothing.
            if ("minecraft:air".equals(key)) return;

            ItemStack stack = new ItemStack(item, 1);

            // Three fallbacks in order: inventory add, then addItem, then a drop at the player's
            // feet. This way the refunded item is only lost if all three throw.
            boolean added = false;
            // Player#getInventory().add(ItemStack) or Player#addItem(ItemStack)
            try { added = p.getInventory().add(stack); } catch (Throwable ignored) {}
            if (!added) {
                try { p.addItem(stack); added = true; } catch (Throwable ignored) {}
            }
            if (!added) {
                // Drop at feet if inventory full
                try { p.spawnAtLocation(stack); } catch (Throwable ignored) {}
            }

            // Pushes the inventory change to the client so the refunded item shows at once.
            try { p.getInventory().setChanged(); } catch (Throwable ignored) {}
            try { p.inventoryMenu.broadcastChanges(); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    // ---------- Utility checks ----------

    private static boolean shouldProtectTeam(MinecraftServer server, String ownerTeam, ORPSavedData data) {
        // Instant claims (protect whenever all members are offline)
        if (offlineProtectMs == 0L) {
            return !data.anyMemberOnline(server, ownerTeam);
        }

        // If anyone is online, don't protect.
        if (data.anyMemberOnline(server, ownerTeam)) return false;

        // All offline: check how long ago they logged off
        long last = data.getLastOnlineMs(ownerTeam);
        long now = System.currentTimeMillis();
        // A team with no recorded last-online time stays unprotected, even with everyone offline.
        if (last == 0L) return false; // never recorded, treat as unprotected
        // Example with the 30-minute default: logging off at T and checking at T+29 min gives
        // 1,740,000 < 1,800,000, so not yet protected. At T+30 min it is.
        return (now - last) >= offlineProtectMs;
    }

    private static boolean isForeignInClaim(MinecraftServer server, ORPSavedData data, ServerPlayer p, ChunkPos pos) {
        if (!data.isClaimed(p.level(), pos)) return false;
        String ownerTeam = data.getClaimOwner(p.level(), pos);
        if (ownerTeam == null) return false;
        if (isOwnerTeamMember(data, p, ownerTeam)) return false;
        return true;
    }

    /** Detect Superb Warfare-involved objects by registry namespace. */
    private static boolean isSuperbWarfareThing(Object registryEntry) {
        try {
            String keyStr = null;
            if (registryEntry instanceof EntityType<?> et) {
                Object k = BuiltInRegistries.ENTITY_TYPE.getKey(et);
                if (k != null) keyStr = k.toString();
            } else if (registryEntry instanceof Item it) {
                Object k = BuiltInRegistries.ITEM.getKey(it);
                if (k != null) keyStr = k.toString();
            }
            if (keyStr == null) return false;
            // The namespace is the text before the first colon. A key without a colon is compared
            // whole.
            String ns = keyStr;
            int colon = keyStr.indexOf(':');
            if (colon >= 0) ns = keyStr.substring(0, colon);
            return ns.equals("superbwarfare") || ns.equals("superb_warfare") || ns.equals("superbwarfaremod");
        } catch (Throwable t) {
            return false;
        }
    }

    /** Sneak/shift check compatible across mappings. */
    private static boolean isCrouching(ServerPlayer p) {
        if (p == null) return false;
        // The first name that resolves and returns a Boolean decides. If none does, the player
        // counts as not crouching.
        String[] names = new String[]{ "isShiftKeyDown", "isCrouching", "isSneaking" };
        for (String n : names) {
            try {
                Method m = p.getClass().getMethod(n);
                Object r = m.invoke(p);
                if (r instanceof Boolean b) return b;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /** Owner-team membership (UUID-only). */
    private static boolean isOwnerTeamMember(ORPSavedData data, ServerPlayer p, String ownerTeam) {
        String actorTeam = data.getTeamOf(p.getUUID());
        return actorTeam != null && actorTeam.equals(ownerTeam);
    }

    // ---------- Event handlers ----------

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server-side players are tracked. Client-side copies of the event are ignored.
        if (e.getEntity() instanceof ServerPlayer p) {
            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);
            data.onMemberLogin(server, p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);
            data.onMemberLogout(server, p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (e.getPlayer() instanceof ServerPlayer p) {
            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);

            // Bypass if enabled
            if (bypassEnabled(server, data, p)) return;

            // Claims are per chunk, so only the block's chunk column matters, not its Y level.
            ChunkPos pos = new ChunkPos(e.getPos());
            if (!data.isClaimed(p.level(), pos)) return;

            String ownerTeam = data.getClaimOwner(p.level(), pos);
            if (ownerTeam == null) return;

            // if team not currently protected, allow
            if (!shouldProtectTeam(server, ownerTeam, data)) return;

            // Owner team members may always break in their own claims
            if (isOwnerTeamMember(data, p, ownerTeam)) {
                return; // allow
            }

            // Foreign: block
            e.setCanceled(true);
            p.displayClientMessage(Component.literal("This claim is protected (team offline 30+ min)."), true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);

            // Bypass if enabled
            if (bypassEnabled(server, data, p)) return;

            ChunkPos pos = new ChunkPos(e.getPos());
            if (!data.isClaimed(p.level(), pos)) return;

            String ownerTeam = data.getClaimOwner(p.level(), pos);
            if (ownerTeam == null) return;

            // Unlike break, owner membership is checked before protection. Owners therefore skip
            // the online and last-online lookup.
            boolean isOwner = isOwnerTeamMember(data, p, ownerTeam);

            // Owner can place in own claims regardless
            if (isOwner) {
                return;
            }

            // If team not protected, allow
            if (!shouldProtectTeam(server, ownerTeam, data)) return;

            // Foreign: block. Cancelling the event already gives the held item back.
            e.setCanceled(true);
            p.displayClientMessage(Component.literal("This claim is protected (team offline 30+ min)."), true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Ignore offhand duplicates: only enforce on MAIN_HAND
            if (e.getHand() != InteractionHand.MAIN_HAND) return;

            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);

            // Bypass if enabled
            if (bypassEnabled(server, data, p)) return;

            BlockPos bp = e.getPos();

            // ---- GLOBAL ENDER CHEST TOGGLE (regardless of claim) ----
            try {
                BlockState state = p.level().getBlockState(bp);
                Object k = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                if (k != null && "minecraft:ender_chest".equals(k.toString())) {
                    // If disabled, and the player doesn't bypass, block it
                    if (!data.isEnderChestEnabled() && !bypassEnabled(server, data, p)) {
                        e.setCanceled(true);
                        p.displayClientMessage(Component.literal("Ender chests are currently disabled by an admin."), true);
                        return;
                    }
                }
            } catch (Throwable ignored) {}
            // ---------------------------------------------------------

            // Only block-entity interactions are protected in claims
            if (!p.level().getBlockState(bp).hasBlockEntity()) return;

            ChunkPos pos = new ChunkPos(bp);
            if (!data.isClaimed(p.level(), pos)) return;

            String ownerTeam = data.getClaimOwner(p.level(), pos);
            if (ownerTeam == null) return;

            // If team not currently protected, allow
            if (!shouldProtectTeam(server, ownerTeam, data)) return;

            // Owner (sneaking or not) can interact in own claims
            if (isOwnerTeamMember(data, p, ownerTeam)) {
                return;
            }

            // Foreign: block block-entity interactions
            e.setCanceled(true);
            p.displayClientMessage(Component.literal("Containers are protected (team offline 30+ min)."), true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Only entities whose type is in a Superb Warfare namespace are handled. All other
            // entity interactions pass untouched.
            Entity target = e.getTarget();
            if (target == null) return;

            if (!isSuperbWarfareThing(target.getType())) return;

            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);

            // Bypass if enabled
            if (bypassEnabled(server, data, p)) return;

            // The claim is looked up at the vehicle's position, not the player's, so reaching into
            // or out of a claim follows the vehicle.
            ChunkPos pos = new ChunkPos(target.blockPosition());
            if (!data.isClaimed(target.level(), pos)) return;

            String ownerTeam = data.getClaimOwner(target.level(), pos);
            if (ownerTeam == null) return;

            // If in own claims: for SW, owner can interact; sneaking or not is fine
            if (isOwnerTeamMember(data, p, ownerTeam)) {
                return;
            }

            // If this is someone else's claim and the player is crouching, always block
            if (isCrouching(p)) {
                e.setCanceled(true);
                p.displayClientMessage(Component.literal("You can't pick up that vehicle in another team's claimed chunk."), true);
                return;
            }

            // If team not protected, allow SW interactions
            if (!shouldProtectTeam(server, ownerTeam, data)) return;

            // Non-owners: block while protected
            e.setCanceled(true);
            p.displayClientMessage(Component.literal("That vehicle is protected inside this claimed chunk."), true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            Entity target = e.getTarget();
            if (target == null) return;

            if (!isSuperbWarfareThing(target.getType())) return;

            MinecraftServer server = serverOf(p);
            ORPSavedData data = ORPSavedData.get(server);

            // Bypass if enabled
            if (bypassEnabled(server, data, p)) return;

            ChunkPos pos = new ChunkPos(target.blockPosition());
            if (!data.isClaimed(target.level(), pos)) return;

            String ownerTeam = data.getClaimOwner(target.level(), pos);
            if (ownerTeam == null) return;

            // If in own claims: for SW, owner can interact; sneaking or not is fine
            if (isOwnerTeamMember(data, p, ownerTeam)) {
                return;
            }

            // If this is someone else's claim and the player is crouching, always block
            if (isCrouching(p)) {
                e.setCanceled(true);
                p.displayClientMessage(Component.literal("You can't pick up that vehicle in another team's claimed chunk."), true);
                return;
            }

            // If team not protected, allow SW interactions
            if (!shouldProtectTeam(server, ownerTeam, data)) return;

            // Non-owners: block while protected
            e.setCanceled(true);
            p.displayClientMessage(Component.literal("That vehicle is protected inside this claimed chunk."), true);
        }
    }

    // Block explosions from damaging claimed blocks when the owning team is protected
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate e) {
        // Claims live in server saved data, so client-side detonations are not filtered.
        if (e.getLevel().isClientSide()) return;
        MinecraftServer server = e.getLevel().getServer();
        if (server == null) return;
        ORPSavedData data = ORPSavedData.get(server);

        // Remove blocks within claims of teams that are protected by the offline rule.
        e.getAffectedBlocks().removeIf(pos -> {
            ChunkPos cp = new ChunkPos(pos);
            if (!data.isClaimed(e.getLevel(), cp)) return false;
            String ownerTeam = data.getClaimOwner(e.getLevel(), cp);
            if (ownerTeam == null) return false;
            return shouldProtectTeam(server, ownerTeam, data);
        });
    }
}
