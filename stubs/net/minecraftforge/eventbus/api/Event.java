// Stand-in for Forge's Event: every event here can be cancelled; it rides on the neoforged bus.
package net.minecraftforge.eventbus.api;

import net.neoforged.bus.api.ICancellableEvent;

public abstract class Event extends net.neoforged.bus.api.Event implements ICancellableEvent {}
