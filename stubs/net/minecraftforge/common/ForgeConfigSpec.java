// Stand-in for Forge's ForgeConfigSpec: NeoForge's ModConfigSpec was forked from it, so this hands on
// to that stand-in; its value types are reached as ForgeConfigSpec.BooleanValue and IntValue.
package net.minecraftforge.common;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ForgeConfigSpec extends ModConfigSpec {
    private ForgeConfigSpec(List<ConfigValue<?>> values) { super(values); }

    public static class Builder extends ModConfigSpec.Builder {
        @Override public Builder comment(String comment) { super.comment(comment); return this; }
        @Override public Builder push(String name) { super.push(name); return this; }
        @Override public Builder pop() { super.pop(); return this; }
        @Override public ForgeConfigSpec build() { return new ForgeConfigSpec(values()); }
    }
}
