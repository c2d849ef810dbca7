// Stand-in for Minecraft's Font: text is not measured or rendered here.
package net.minecraft.client.gui;

public class Font {}
