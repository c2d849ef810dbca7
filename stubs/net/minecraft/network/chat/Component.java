// Stand-in for Minecraft's chat Component (Mojang and 1.20.1 SRG names): plain text.
package net.minecraft.network.chat;

public class Component {
    private final String text;

    protected Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }
    public static Component m_237113_(String text) { return literal(text); }
    public static Component m_237119_() { return literal(""); }

    public String getString() { return text; }
    @Override public String toString() { return text; }
}
