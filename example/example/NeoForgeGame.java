package example;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * The game's part for the NeoForge mod: loads the mod as NeoForge does (constructs its @Mod class,
 * registers its @EventBusSubscriber classes, loads its configs, posts client setup and command
 * registration) and turns world actions into the events the game would post.
 */
public final class NeoForgeGame {
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final IEventBus gameBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Loads the mod for dist with gameDir as the game folder and starts its server; on Dist.CLIENT
     * also starts a client signed in as userName.
     */
    public NeoForgeGame(Path gameDir, String modPackage, Dist dist, String userName) throws ReflectiveOperationException {
        FMLPaths.loadAbsolutePaths(gameDir);
        List<Class<?>> classes = scan(modPackage);
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class in " + modPackage));
        container = new ModContainer(modClass.getAnnotation(Mod.class).value(), modBus);
        modClass.getConstructor(ModContainer.class).newInstance(container);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && Arrays.asList(sub.value()).contains(dist)) busFor(c).register(c);
        }
        for (ModConfig config : container.getConfigs()) {
            config.load();
            modBus.post(new ModConfigEvent.Loading(config));
        }
        if (dist == Dist.CLIENT) {
            new Minecraft(new User(userName));
            modBus.post(new FMLClientSetupEvent());
        }
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        gameBus.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Mod-bus events are IModBusEvent; a subscriber goes on the bus its events belong to. */
    private IEventBus busFor(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) return modBus;
        }
        return gameBus;
    }

    /** Every class of the mod's package and below, from folders or jars, as the loader scans a mod file. */
    static List<Class<?>> scan(String modPackage) throws ClassNotFoundException {
        String folder = modPackage.replace('.', '/');
        ClassLoader loader = NeoForgeGame.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URI uri : java.util.Collections.list(loader.getResources(folder)).stream().map(NeoForgeGame::uri).toList()) {
                Path root = "jar".equals(uri.getScheme()) ? jar(uri).getPath(folder) : Path.of(uri);
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class")).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + modPackage, e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names.stream().sorted().toList()) {
            out.add(Class.forName(modPackage + "." + name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
        }
        return out;
    }

    private static URI uri(java.net.URL url) {
        try { return url.toURI(); } catch (java.net.URISyntaxException e) { throw new IllegalStateException(e); }
    }

    private static java.nio.file.FileSystem jar(URI uri) throws IOException {
        try { return FileSystems.getFileSystem(uri); }
        catch (java.nio.file.FileSystemNotFoundException e) { return FileSystems.newFileSystem(uri, Map.of()); }
    }

    /** Reads each config file again and posts Reloading, as the game does when a config file changes. */
    public void reloadConfigs() {
        for (ModConfig config : container.getConfigs()) {
            config.load();
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    // ---------- players ----------

    /** The offline-mode profile the game gives a name. */
    static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public ServerPlayer login(String name, boolean op) {
        GameProfile profile = profile(name);
        if (op) server.getPlayerList().op(profile); else server.getPlayerList().deop(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().placeNewPlayer(player);
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    public int command(CommandSourceStack source, String line) { return perform(dispatcher, source, line); }

    /** Runs a command line as the source; a syntax error or a command's exception is shown to it as a failure, as the game does. */
    static int perform(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(net.minecraft.network.chat.Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(net.minecraft.network.chat.Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    // ---------- world actions ----------

    public ServerLevel level() { return server.overworld(); }

    public void setBlock(BlockPos pos, String blockId) { level().setBlockAndUpdate(pos, Blocks.byId(blockId).defaultBlockState()); }

    /** True when the block was broken. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        if (cancelled(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player))) return false;
        return level.removeBlock(pos, false);
    }

    /** Uses one block item from the player's inventory (none in creative), sets the block, and undoes both when the event is cancelled. */
    public boolean placeBlock(ServerPlayer player, BlockPos pos, String blockId) {
        Level level = player.level();
        Block block = Blocks.byId(blockId);
        BlockState before = level.getBlockState(pos);
        boolean used = !player.getAbilities().instabuild && player.getInventory().removeOne(block.asItem());
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        if (cancelled(new BlockEvent.EntityPlaceEvent(level, pos, block.defaultBlockState(), player))) {
            level.setBlockAndUpdate(pos, before);
            if (used) player.getInventory().add(new ItemStack(block.asItem(), 1));
            return false;
        }
        return true;
    }

    /** True when the right-click on the block went through. */
    public boolean rightClickBlock(ServerPlayer player, BlockPos pos) {
        return !cancelled(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
    }

    /** Right-clicks a new entity of the type at pos: the specific interaction first, then the plain one. */
    public boolean interactEntity(ServerPlayer player, String typeId, BlockPos pos) {
        Entity target = new Entity(EntityType.byId(typeId), player.level(), UUID.randomUUID());
        target.setPos(pos);
        return !cancelled(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target))
                && !cancelled(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
    }

    /** Sets off an explosion: every non-air block within radius is on the list; returns the blocks destroyed. */
    public List<BlockPos> explode(BlockPos center, int radius) {
        ServerLevel level = level();
        List<BlockPos> affected = blocksAround(level, center, radius);
        gameBus.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(pos -> level.removeBlock(pos, false));
        return affected;
    }

    /** The non-air blocks within radius of center: what an explosion there would destroy. */
    static List<BlockPos> blocksAround(Level level, BlockPos center, int radius) {
        List<BlockPos> affected = new ArrayList<>();
        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (x * x + y * y + z * z <= radius * radius && level.getBlockState(pos).getBlock() != Blocks.AIR) affected.add(pos);
                }
        return affected;
    }

    private boolean cancelled(Event event) {
        return ((ICancellableEvent) gameBus.post(event)).isCanceled();
    }
}
