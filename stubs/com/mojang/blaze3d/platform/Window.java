// Stand-in for Mojang's Window (1.20.1 SRG names): the client window's handle and which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private static long nextHandle = 1;
    private final long handle = nextHandle++;
    final Set<Integer> keysDown = new HashSet<>();

    public long m_85439_() { return handle; }

    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key); else keysDown.remove(key);
    }
}
