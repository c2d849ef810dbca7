/*
 * Checks the game-event side of ORP: which block breaks, placements, right-clicks, entity
 * interactions and explosion damage are refused inside a claim whose team is offline, and what the
 * acting player is told. setUp starts a new game in a temporary folder and logs in the non-op
 * player F. It also places stone at IN, inside chunk 0,0, and at OUT, in chunk 1,0 just beside it.
 * Most tests put a Red claim over chunk 0,0 through the Orp helpers, then compare the boolean each
 * game action returns and the action-bar lines F receives. The other tests cover op bypass, the
 * ender-chest switch, online tracking and grace timing.
 */
package com.quamevan.offlineraidtest;

import static com.quamevan.offlineraidtest.Orp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quamevan.offlineraid.data.ORPSavedData;
import example.NeoForgeGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ORPProtectionEventsTest {
    /**
     * This is the exact action-bar line a refused break or place is expected to produce.
     */
    static final String PROTECTED = "actionbar: This claim is protected (team offline 30+ min).";
    /**
     * IN at x 3 lies in chunk 0, while OUT at x 20 lies in chunk 1 because 20/16 rounds down to 1.
     */
    static final BlockPos IN = new BlockPos(3, 64, 3);
    static final BlockPos OUT = new BlockPos(20, 64, 3);
    @TempDir Path dir;
    NeoForgeGame g;
    ServerPlayer f;

    @BeforeEach
    void setUp() throws Exception {
        g = start(dir);
        f = g.login("F", false);
        g.setBlock(IN, "stone");
        g.setBlock(OUT, "stone");
    }

    @Test
    void bypassIsForOpsAndLetsThrough() {
        protectedRed(g);
        ServerPlayer op = g.login("Op", true);
        g.setBlock(new BlockPos(3, 64, 4), "chest");
        assertEquals("failure: OP only.", cmd(g, f, "orp bypass on"));
        assertFalse(g.breakBlock(f, IN));
        assertFalse(g.breakBlock(op, IN));
        assertEquals("chat: ORP bypass enabled for you.", cmd(g, op, "orp bypass on"));
        assertTrue(g.placeBlock(op, new BlockPos(4, 64, 4), "dirt"));
        assertTrue(g.rightClickBlock(op, new BlockPos(3, 64, 4)));
        assertTrue(g.breakBlock(op, IN));
        assertEquals("chat: ORP bypass disabled for you.", cmd(g, op, "orp bypass off"));
        assertFalse(g.placeBlock(op, IN, "dirt"));
    }

    @Test
    void enderChestToggle() {
        ServerPlayer op = g.login("Op", true);
        g.setBlock(OUT, "ender_chest");
        assertEquals("failure: OP only.", cmd(g, f, "orp admin enderchest disable"));
        // Disabled ender chests refuse even ops, and only bypass lets one open. The console's
        // success reply carries no chat prefix.
        assertEquals("chat: Ender chests DISABLED (player data preserved).", cmd(g, op, "orp admin enderchest disable"));
        f.messages.clear();
        assertFalse(g.rightClickBlock(f, OUT));
        assertEquals(List.of("actionbar: Ender chests are currently disabled by an admin."), f.messages);
        assertFalse(g.rightClickBlock(op, OUT));
        cmd(g, op, "orp bypass on");
        assertTrue(g.rightClickBlock(op, OUT));
        assertEquals("Ender chests ENABLED.", console(g, "orp admin enderchest enable"));
        assertTrue(g.rightClickBlock(f, OUT));
    }

    @Test
    void loginLogoutTrackOnlineMembers() {
        ServerPlayer a = g.login("A", false);
        cmd(g, a, "orp team create Red");
        cmd(g, a, "orp claim");
        assertEquals("chat: Claimed by Red (online)", cmd(g, f, "orp claim info"));
        ServerPlayer b = g.login("B", false);
        cmd(g, a, "orp team invite B");
        cmd(g, b, "orp team accept Red");
        // Red counts as online while any member is online, so A's logout changes nothing. B's
        // logout flips the team to offline and records a last-online time no earlier than just
        // before it. B logging back in restores online, and B leaving the team makes it offline
        // again because no one left in Red is online.
        g.logout(a);
        assertEquals("chat: Claimed by Red (online)", cmd(g, f, "orp claim info"));
        long before = System.currentTimeMillis();
        g.logout(b);
        assertEquals("chat: Claimed by Red (offline)", cmd(g, f, "orp claim info"));
        assertTrue(ORPSavedData.get(g.server).getLastOnlineMs("Red") >= before);
        b = g.login("B", false);
        assertEquals("chat: Claimed by Red (online)", cmd(g, f, "orp claim info"));
        cmd(g, b, "orp team leave");
        assertEquals("chat: Claimed by Red (offline)", cmd(g, f, "orp claim info"));
    }

    @Test
    void breakBlockedOnlyInProtectedClaims() {
        // With grace 0, a claim is protected as soon as its team goes offline. F's break succeeds
        // while A is online and is refused with a single message after A logs out. A break outside
        // the claim is still allowed, and A can break at once after logging back in.
        grace(g, 0);
        ServerPlayer a = owner(g, "A", "Red", 0, 0);
        assertTrue(g.breakBlock(f, IN));
        g.setBlock(IN, "stone");
        g.logout(a);
        f.messages.clear();
        assertFalse(g.breakBlock(f, IN));
        assertEquals(List.of(PROTECTED), f.messages);
        assertTrue(g.breakBlock(f, OUT));
        assertTrue(g.breakBlock(g.login("A", false), IN));
    }

    @Test
    void placeBlockedInProtectedClaims() {
        protectedRed(g);
        f.messages.clear();
        assertFalse(g.placeBlock(f, new BlockPos(1, 64, 1), "dirt"));
        assertEquals(List.of(PROTECTED), f.messages);
        // A refused place must leave the block as air, not just report false.
        assertEquals(Blocks.AIR, g.level().getBlockState(new BlockPos(1, 64, 1)).getBlock());
        assertTrue(g.placeBlock(f, new BlockPos(20, 65, 3), "dirt"));
        // Claims are per dimension, so the same x and z in the nether is open.
        f.setLevel(g.server.getLevel(Level.NETHER));
        assertTrue(g.placeBlock(f, new BlockPos(1, 64, 1), "dirt"));
        assertTrue(g.placeBlock(g.login("A", false), new BlockPos(2, 64, 2), "dirt"));
    }

    @Test
    void cancelledPlaceGivesNoExtraItem() {
        protectedRed(g);
        Item dirt = Blocks.byId("dirt").asItem();
        // Both in survival and with instabuild, the refused place should leave the dirt count at
        // 2: no item is used up and none extra is handed back.
        f.getInventory().add(new ItemStack(dirt, 2));
        assertFalse(g.placeBlock(f, new BlockPos(1, 64, 1), "dirt"));
        assertEquals(2, f.getInventory().countItem(dirt));
        f.getAbilities().instabuild = true;
        assertFalse(g.placeBlock(f, new BlockPos(1, 64, 1), "dirt"));
        assertEquals(2, f.getInventory().countItem(dirt));
    }

    @Test
    void rightClickProtectsBlockEntitiesOnly() {
        protectedRed(g);
        g.setBlock(new BlockPos(1, 64, 1), "chest");
        g.setBlock(OUT, "barrel");
        f.messages.clear();
        // Right-click protection covers only blocks with block entities. The chest in the claim is
        // refused, while plain stone in the claim and a barrel outside it go through.
        assertFalse(g.rightClickBlock(f, new BlockPos(1, 64, 1)));
        assertEquals(List.of("actionbar: Containers are protected (team offline 30+ min)."), f.messages);
        assertTrue(g.rightClickBlock(f, IN));
        assertTrue(g.rightClickBlock(f, OUT));
    }

    @Test
    void vehiclesInForeignClaims() {
        // Sneaking at a vehicle counts as picking it up. A non-member is refused in a foreign
        // claim even while the owner is online, but may do so outside the claim, and the owner may
        // do so in its own claim. Once the owner is offline, plain use of the listed vehicle ids
        // is refused too, while a boat stays allowed.
        grace(g, 0);
        ServerPlayer a = owner(g, "A", "Red", 0, 0);
        assertTrue(g.interactEntity(f, "superbwarfare:tank", IN));
        f.setShiftKeyDown(true);
        assertFalse(g.interactEntity(f, "superbwarfare:tank", IN));
        assertTrue(f.messages.contains("actionbar: You can't pick up that vehicle in another team's claimed chunk."));
        assertTrue(g.interactEntity(f, "superbwarfare:tank", OUT));
        a.setShiftKeyDown(true);
        assertTrue(g.interactEntity(a, "superbwarfare:tank", IN));
        g.logout(a);
        f.setShiftKeyDown(false);
        f.messages.clear();
        assertFalse(g.interactEntity(f, "superb_warfare:jeep", IN));
        assertEquals("actionbar: That vehicle is protected inside this claimed chunk.", f.messages.get(0));
        assertFalse(g.interactEntity(f, "superbwarfaremod:heli", IN));
        assertTrue(g.interactEntity(f, "minecraft:boat", IN));
    }

    @Test
    void explosionSparesProtectedClaims() {
        protectedRed(g);
        g.setBlock(new BlockPos(15, 64, 3), "stone");
        g.setBlock(new BlockPos(16, 64, 3), "stone");
        // Radius 1 at x 15 reaches x 16. The block in chunk 0 is spared, while the one over the
        // border in chunk 1 is destroyed and returned.
        assertEquals(List.of(new BlockPos(16, 64, 3)), g.explode(new BlockPos(15, 64, 3), 1));
        assertEquals(Blocks.byId("stone"), g.level().getBlockState(new BlockPos(15, 64, 3)).getBlock());
    }

    @Test
    void graceDelaysProtectionUntilLongOffline() throws Exception {
        // Writes a save in which team Old, whose last-online time of 1000 ms lies far in the past,
        // owns claim key 0, then calls setUp again so a new game loads the file. With grace 30,
        // Red's claim at chunk 1,0 is still within grace and OUT breaks, while Old's claim over IN
        // is protected.
        Files.writeString(dir.resolve("config/offline_raid_protection_teams.json"), "{\"teamMembers\": {\"Old\": [\""
                + id("O") + "\"]}, \"claims\": {\"0\": \"Old\"}, \"lastOnlineMs\": {\"Old\": 1000}}");
        setUp();
        grace(g, 30);
        g.logout(owner(g, "A", "Red", 16, 0));
        assertFalse(g.breakBlock(f, IN));
        assertTrue(g.breakBlock(f, OUT));
    }
}
