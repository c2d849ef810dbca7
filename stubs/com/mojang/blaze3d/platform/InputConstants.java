// Stand-in for Mojang's InputConstants (1.20.1 SRG names): whether a key is held in the client window.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public final class InputConstants {
    private InputConstants() {}

    public static boolean m_84830_(long window, int key) {
        Window w = Minecraft.m_91087_().m_91268_();
        return w.m_85439_() == window && w.keysDown.contains(key);
    }
}
