// Stand-in for Minecraft's GuiGraphics (1.20.1 SRG names): keeps each string drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        return x + text.length() * 6;
    }
}
