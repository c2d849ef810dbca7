// Stand-in for Minecraft's DimensionDataStorage (1.20.1, SRG names): caches SavedData and stores each as name.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = dataFolder.resolve(name + ".dat");
        T data;
        try {
            data = Files.exists(file) ? load.apply(NbtIo.read(file).m_128469_("data")) : create.get();
        } catch (IOException e) {
            // A read failure throws here, whereas Minecraft's storage logs the error and creates
            // fresh data in its place.
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
        cache.put(name, data);
        return data;
    }

    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            // Only the data tag is written, with no DataVersion entry beside it as Minecraft's
            // SavedData.save adds.
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.write(root, dataFolder.resolve(name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + name, e);
            }
            data.m_77760_(false);
        });
    }
}
