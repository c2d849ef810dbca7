// Stand-in for Minecraft's Screen: an open screen and the buttons added to it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;

public class Screen {
    public final List<Button> buttons = new ArrayList<>();
}
