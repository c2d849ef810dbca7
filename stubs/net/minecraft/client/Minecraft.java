// Stand-in for Minecraft's client Minecraft class (Mojang and 1.20.1 SRG names): the running client,
// its user, local player, window and font.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    private final User user;
    private final Window window = new Window();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public static Minecraft m_91087_() { return instance; }

    public User getUser() { return user; }
    public Window m_91268_() { return window; }
}
