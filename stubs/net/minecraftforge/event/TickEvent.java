// Stand-in for Forge's TickEvent: the start or end of a server or client tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    protected TickEvent(Phase phase) { this.phase = phase; }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) { super(phase); }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }
}
