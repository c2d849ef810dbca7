// Stand-in for NeoForge's ModConfig: a registered config spec, its type and its file in the config
// folder.
package net.neoforged.fml.config;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }

    /** Reads the file into the spec's values; when it is absent, the defaults are written to it. */
    public void load() { spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName)); }
}
