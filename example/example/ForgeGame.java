/*
 * Runs a Forge client and its integrated server around one mod. The constructor marks the client
 * dist, builds the mod list and client, constructs each @Mod class of the mod package, loads
 * configs and opens the world. Action methods either change the world directly or post the
 * matching event on MinecraftForge.EVENT_BUS, and those returning boolean give false when a
 * handler cancelled it. server and dispatcher are replaced by each startServer; the client's
 * player and Xaero session exist between the client user's login and logout; map is set by
 * openMap, which renderMap, cursor and click need first.
 */
package example;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.quamevan.offlineraidforge.OfflineRaidProtectionForge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;
import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.ChunkHighlighter;
import xaero.map.highlight.HighlighterRegistry;

/**
 * The game's part for the Forge mod: a client (with Xaero's World Map or without) and its
 * integrated server. Constructs the mod as Forge does, loads its config, starts the server, and turns
 * world, tick and map-screen actions into the events the game would post. The mod is constructed once
 * per process, as a client does; leaving the world and opening it again is stop() and startServer().
 */
public final class ForgeGame {
    public final Minecraft client;
    private final Path gameDir;
    public MinecraftServer server;
    /**
     * A new dispatcher on each startServer, so commands registered for an earlier server are not
     * carried over.
     */
    public CommandDispatcher<CommandSourceStack> dispatcher;
    public GuiMap map;

    public ForgeGame(Path gameDir, boolean xaero, String userName) throws ReflectiveOperationException {
        this.gameDir = gameDir;
        // Set before any mod class is constructed, so the mod's code sees the client dist from its
        // first line.
        FMLEnvironment.dist = Dist.CLIENT;
        // The instance is not kept; xaeroworldmap is listed only when xaero is true, and login
        // later asks ModList.get() whether it is loaded.
        new ModList(xaero ? Set.of(OfflineRaidProtectionForge.MOD_ID, "xaeroworldmap") : Set.of(OfflineRaidProtectionForge.MOD_ID));
        client = new Minecraft(new User(userName));
        ModLoadingContext.get().setActiveModId(OfflineRaidProtectionForge.MOD_ID);
        // Each scanned class carrying @Mod is built with its public no-argument constructor; a
        // class lacking one makes getConstructor throw NoSuchMethodException out of this
        // constructor.
        for (Class<?> c : NeoForgeGame.scan("com.quamevan.offlineraidforge")) {
            if (c.isAnnotationPresent(Mod.class)) c.getConstructor().newInstance();
        }
        // Runs after the @Mod constructors, so it loads whichever configs are listed by then, each
        // from gameDir/config.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) config.load(gameDir.resolve("config"));
        startServer();
    }

    /** Opens the world: a server on the world folder, its commands, then ServerStartedEvent. */
    public void startServer() {
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        ServerLifecycleHooks.handleServerStarting(server);
        dispatcher = new CommandDispatcher<>();
        // Posted after handleServerStarting and into the new dispatcher, and before
        // ServerStartedEvent.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Leaves the world: everyone logs out and the server saves. */
    public void stop() {
        // Iterates a copy because logout removes each player from the same list it is read from.
        new ArrayList<>(server.m_6846_().m_11314_()).forEach(this::logout);
        server.saveEverything();
    }

    // ---------- players ----------

    /** A player joins; the one named as the client's user is this client's own player. */
    public ServerPlayer login(String name, boolean op) {
        GameProfile profile = NeoForgeGame.profile(name);
        // Op status is set on every login, so logging in again without op takes it away.
        if (op) server.m_6846_().op(profile); else server.m_6846_().deop(profile);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().placeNewPlayer(player);
        // Only the login named as the client's user connects the network to that player and gives
        // the client a LocalPlayer in a new overworld Level; with xaeroworldmap loaded it also
        // starts the WorldMapSession that highlight reads.
        if (name.equals(client.getUser().getName())) {
            NetworkRegistry.connect(player);
            client.f_91074_ = new LocalPlayer(new Level(Level.OVERWORLD, true), profile);
            if (ModList.get().isLoaded("xaeroworldmap")) WorldMapSession.setCurrentSession(new WorldMapSession(new MapProcessor(new HighlighterRegistry())));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        // Posted before removal, so the player is still on the server while handlers run.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().remove(player);
        // Logging out the connected player undoes what login set up for the client: network,
        // client player and map session.
        if (player == NetworkRegistry.clientPlayer()) {
            NetworkRegistry.connect(null);
            client.f_91074_ = null;
            WorldMapSession.setCurrentSession(null);
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    public void move(ServerPlayer player, BlockPos pos, String dimension) {
        player.setLevel(level(dimension));
        player.setPos(pos);
    }

    /**
     * Delegates to NeoForgeGame.perform, which drops one leading slash and turns a syntax error or
     * a command's exception into a failure message to source, returning 0.
     */
    public int command(CommandSourceStack source, String line) { return NeoForgeGame.perform(dispatcher, source, line); }

    /** Runs n game ticks: each server tick, then each client tick, in its two phases. */
    public void tick(int n) {
        // For n = 2 the order is server START, server END, client START, client END, twice; an n
        // of 0 or less posts nothing.
        for (int i = 0; i < n; i++) {
            for (TickEvent.Phase phase : TickEvent.Phase.values()) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase));
            for (TickEvent.Phase phase : TickEvent.Phase.values()) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(phase));
        }
    }

    // ---------- world actions ----------

    public void setBlock(String dimension, BlockPos pos, String blockId) {
        // Changes the block directly; no block event is posted, so no handler can cancel it.
        level(dimension).setBlockAndUpdate(pos, Blocks.byId(blockId).defaultBlockState());
    }

    public Level level(String dimension) { return server.getLevel(ResourceKey.create(new ResourceLocation(dimension))); }

    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        // post returns true when a handler cancelled the event; then the block stays and false is
        // returned, else removeBlock's result is.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, player))) return false;
        return player.level().removeBlock(pos, false);
    }

    public boolean placeBlock(ServerPlayer player, BlockPos pos, String blockId) {
        Level level = player.level();
        Block block = Blocks.byId(blockId);
        BlockState before = level.getBlockState(pos);
        // Outside creative one item of the block is taken from the inventory; placing goes ahead
        // whatever removeOne returns.
        if (!player.getAbilities().instabuild) player.getInventory().removeOne(block.asItem());
        // Set before the event, so handlers see the new block; on cancel the state read into
        // before is put back.
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player))) return true;
        level.setBlockAndUpdate(pos, before);
        return false;
    }

    public boolean rightClickBlock(ServerPlayer player, BlockPos pos) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
    }

    public boolean interactEntity(ServerPlayer player, String typeId, BlockPos pos) {
        Entity target = new Entity(EntityType.byId(typeId), player.level(), UUID.randomUUID());
        target.setPos(pos);
        // && short-circuits: EntityInteract is posted only when EntityInteractSpecific went
        // through, and a cancel of either gives false.
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, target))
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
    }

    /** True when the hit went through. */
    public boolean hurt(ServerPlayer attacker, ServerPlayer target) {
        return !MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, new DamageSource(attacker)));
    }

    public List<BlockPos> explode(String dimension, BlockPos center, int radius) {
        Level level = level(dimension);
        // blocksAround keeps non-air positions with x²+y²+z² ≤ radius²: radius 1 checks the centre
        // and its six face neighbours, at most 7 blocks, and radius 0 only the centre.
        List<BlockPos> affected = NeoForgeGame.blocksAround(level, center, radius);
        // Handlers get the list before anything is removed; the blocks removed and returned are
        // those in affected once the post returns.
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(pos -> level.removeBlock(pos, false));
        return affected;
    }

    // ---------- Xaero's map screen ----------

    public void openMap() {
        // Each call makes a new screen, so a cursor set on the previous one is gone.
        map = new GuiMap();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(map));
    }

    /** Draws the map screen; returns the text lines drawn over it. */
    public List<String> renderMap() {
        GuiGraphics graphics = new GuiGraphics();
        // Only handlers of Render.Post draw into graphics; this method does not render the screen
        // itself.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(map, graphics));
        return graphics.drawn;
    }

    /** Puts the cursor on a block of a dimension, or off the map with a null dimension. */
    public void cursor(String dimension, int blockX, int blockZ) {
        map.setMouseBlock(dimension == null ? null : ResourceKey.create(new ResourceLocation(dimension)), blockX, blockZ);
    }

    public void shift(boolean down) { client.m_91268_().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, down); }

    /** Presses a GLFW mouse button at screen x, y; says who took it. */
    public String click(int button, double x, double y) {
        // A cancelled Pre event means a handler took the click, and the map's buttons are not
        // checked.
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(map, x, y, button))) return "taken by ORP";
        // Only the left button can press a map button, the first whose m_5953_(x, y) holds; a
        // right click, or a left click on no button, is passed to the map.
        for (Button b : map.buttons) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && b.m_5953_(x, y)) { b.onPress(); return "pressed " + b.getMessage().getString(); }
        }
        return "passed to the map";
    }

    /** Sends a message from this client on the mod's channel, as any client of its protocol would. */
    public void sendToServer(Object message) {
        NetworkRegistry.channel(new ResourceLocation(OfflineRaidProtectionForge.MOD_ID, "main")).sendToServer(message);
    }

    /** What the registered chunk highlighters give Xaero for one chunk, or null when none highlights it. */
    public String highlight(String dimension, int chunkX, int chunkZ) {
        ResourceKey<Level> dim = ResourceKey.create(new ResourceLocation(dimension));
        // Needs a current session, which login sets only for the client's own user with
        // xaeroworldmap loaded; without one this throws NullPointerException.
        WorldMapSession session = WorldMapSession.getCurrentSession();
        HighlighterRegistry registry = session.getMapProcessor().getHighlighterRegistry();
        // chunkX >> 5 divides by 32 rounding down: chunk 40 gives 1 and chunk -1 gives -1.
        session.getMapProcessor().getMapWorld().getHighlightHash(registry, dim, chunkX >> 5, chunkZ >> 5);
        // The first ChunkHighlighter that highlights the chunk answers, and those after it are not
        // asked.
        for (AbstractHighlighter h : registry.getHighlighters()) {
            if (h instanceof ChunkHighlighter c && c.chunkIsHighlit(dim, chunkX, chunkZ)) {
                StringBuilder out = new StringBuilder("colours");
                // Each colour is eight upper-case hex digits, so 255 prints as 000000FF.
                for (int color : c.getChunkHighlightColors(dim, chunkX, chunkZ)) out.append(String.format(" %08X", color));
                return out.append("; tooltip ").append(c.getChunkHighlightBluntTooltip(dim, chunkX, chunkZ).getString()).toString();
            }
        }
        return null;
    }
}
