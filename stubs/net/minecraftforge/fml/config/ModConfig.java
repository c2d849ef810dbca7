// Stand-in for Forge's ModConfig: a registered config spec, its type and its file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ForgeConfigSpec getSpec() { return spec; }

    /** Reads the file in configDir into the spec; when it is absent, the defaults are written to it. */
    public void load(Path configDir) { spec.load(configDir.resolve(fileName)); }
}
