/*
 * Drives claim editing from Xaero's full-screen world map and installs the claim highlighter into
 * each map session. A claim-mode flag, toggled by a button on the map screen or through
 * ClientInit, makes left and right clicks on the map send a claim action for the chunk under the
 * cursor instead of reaching the map. On each client tick the code checks for a new map session
 * and registers OrpClaimsHighlighter once for it, using reflection when the registry list cannot
 * be added to. The cursor position is read from GuiMap's private fields through cached reflection.
 */
package com.quamevan.offlineraidforge.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.quamevan.offlineraidforge.OfflineRaidProtectionForge;
import com.quamevan.offlineraidforge.network.MapClaimActionMessage;
import com.quamevan.offlineraidforge.network.NetworkHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;
import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.HighlighterRegistry;

public final class XaeroIntegration {
    private static boolean claimMode;
    /**
     * Shared by both reflective paths, so repeated failures log a single warning until a
     * registration succeeds.
     */
    private static boolean loggedFailure;
    /**
     * Marks the session that already has the highlighter, so registration runs once per session
     * rather than on every tick.
     */
    private static WorldMapSession lastSession;
    /**
     * Button of the most recently initialised map screen; null until a map screen opens.
     */
    private static Button button;
    private static Field highlightersField;
    private static Field mouseXField;
    private static Field mouseZField;
    private static Field mouseDimensionField;

    private XaeroIntegration() {}

    public static void toggleClaimMode() {
        claimMode = !claimMode;
        updateButton();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_213846_(Component.m_237113_("[ORP Map] Claim mode " + (claimMode ? "enabled." : "disabled.")));
        }
    }

    public static void invalidateHighlights() {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session != null && session.getMapProcessor() != null && session.getMapProcessor().getMapWorld() != null)
            session.getMapProcessor().getMapWorld().clearAllCachedHighlightHashes();
    }

    @SubscribeEvent
    public static void onMapInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof GuiMap)) {
            return;
        }

        // A new button is built each time the map screen initialises, and the field is pointed at
        // it so updateButton labels the visible one. It is created with an empty label that
        // updateButton then fills in.
        button = Button.m_253074_(Component.m_237119_(), b -> toggleClaimMode()).m_252987_(5, 5, 155, 20).m_253136_();
        updateButton();
        event.addListener(button);
    }

    @SubscribeEvent
    public static void onMapMouse(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only left and right clicks in claim mode are intercepted. All other input reaches the map
        // untouched.
        if (!claimMode || !(event.getScreen() instanceof GuiMap map)
                || (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT && event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT)) return;
        // Clicks on the toggle button itself are left alone, so the button still works while claim
        // mode is on.
        if (button != null && button.m_5953_(event.getMouseX(), event.getMouseY())) return;
        MapLocation location = getMapLocation(map);
        // The click is cancelled even when no chunk is found, so in claim mode these clicks never
        // reach the map.
        if (location == null) { message("Move the cursor over a mapped chunk first."); event.setCanceled(true); return; }
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        boolean shift = InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
        // Right-click always unclaims. Left-click sends a server claim while either shift key is
        // held and a team claim toggle otherwise.
        byte action = event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? MapClaimActionMessage.UNCLAIM
                : shift ? MapClaimActionMessage.SERVER_CLAIM : MapClaimActionMessage.TOGGLE_TEAM_CLAIM;
        // Block to chunk by arithmetic shift, rounding down: block -17 gives chunk -2.
        NetworkHandler.sendMapClaimAction(location.dimension.m_135782_().toString(), location.blockX >> 4, location.blockZ >> 4, action);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMapRender(ScreenEvent.Render.Post event) {
        if (!claimMode || !(event.getScreen() instanceof GuiMap)) return;
        event.getGuiGraphics().m_280056_(Minecraft.m_91087_().f_91062_, "ORP: left-click claim/toggle | right-click unclaim", 7, 29, 0xFFFF55, true);
        event.getGuiGraphics().m_280056_(Minecraft.m_91087_().f_91062_, "OP: Shift+left-click server claim | right-click force-unclaim", 7, 40, 0xFFAA33, true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in two phases; acting only at the end runs this once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        WorldMapSession session = WorldMapSession.getCurrentSession();
        // Nothing to do while no map session exists or the current one was already handled.
        if (session == null || session == lastSession || session.getMapProcessor() == null) return;
        try {
            HighlighterRegistry registry = session.getMapProcessor().getHighlighterRegistry();
            List<AbstractHighlighter> current = registry.getHighlighters();
            if (current.stream().noneMatch(OrpClaimsHighlighter.class::isInstance)) {
                try {
                    registry.register(new OrpClaimsHighlighter());
                } catch (UnsupportedOperationException immutable) {
                    if (highlightersField == null) {
                        highlightersField = HighlighterRegistry.class.getDeclaredField("highlighters");
                        highlightersField.setAccessible(true);
                    }
                    List<AbstractHighlighter> extended = new ArrayList<>(current);
                    extended.add(new OrpClaimsHighlighter());
                    highlightersField.set(registry, Collections.unmodifiableList(extended));
                }
            }
            // Set only after success, so a failed attempt is retried on the next tick. Clearing
            // the cached hashes afterwards makes existing regions take the new highlighter into
            // account.
            lastSession = session;
            loggedFailure = false;
            invalidateHighlights();
            OfflineRaidProtectionForge.LOGGER.info("Registered ORP claims with Xaero's map highlighter registry.");
        } catch (ReflectiveOperationException | RuntimeException error) {
            // Logs the first failure only; later ticks keep retrying quietly.
            if (!loggedFailure) OfflineRaidProtectionForge.LOGGER.warn("Could not register ORP claims with Xaero's maps.", error);
            loggedFailure = true;
        }
    }

    private static MapLocation getMapLocation(GuiMap map) {
        try {
            // The three fields are looked up together on first use and reused afterwards.
            if (mouseXField == null) {
                mouseXField = field("mouseBlockPosX");
                mouseZField = field("mouseBlockPosZ");
                mouseDimensionField = field("mouseBlockDim");
            }
            @SuppressWarnings("unchecked") ResourceKey<Level> dim = (ResourceKey<Level>) mouseDimensionField.get(map);
            // A null dimension means the cursor is not over a mapped location, which the caller
            // reports to the player.
            return dim == null ? null : new MapLocation(dim, mouseXField.getInt(map), mouseZField.getInt(map));
        } catch (ReflectiveOperationException error) {
            if (!loggedFailure) OfflineRaidProtectionForge.LOGGER.warn("Could not read Xaero map cursor position.", error);
            loggedFailure = true;
            return null;
        }
    }

    private static Field field(String name) throws NoSuchFieldException { Field f = GuiMap.class.getDeclaredField(name); f.setAccessible(true); return f; }
    private static void updateButton() { if (button != null) button.m_93666_(Component.m_237113_("ORP Claim Mode: " + (claimMode ? "ON" : "OFF"))); }
    private static void message(String text) { if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("[ORP Map] " + text)); }
    private record MapLocation(ResourceKey<Level> dimension, int blockX, int blockZ) {}
}
