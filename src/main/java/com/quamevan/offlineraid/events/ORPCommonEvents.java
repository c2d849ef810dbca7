/*
 * Adds the mod's commands to the game: the EventBusSubscriber annotation subscribes the static
 * handler, and on each RegisterCommandsEvent the event's dispatcher is passed to
 * ORPCommands.register.
 */
package com.quamevan.offlineraid.events;

import com.mojang.brigadier.CommandDispatcher;
import com.quamevan.offlineraid.OfflineRaidProtection;
import com.quamevan.offlineraid.commands.ORPCommands;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * General mod/common events for OfflineRaidProtection.
 */
@EventBusSubscriber(modid = OfflineRaidProtection.MODID)
public final class ORPCommonEvents {

    /**
     * Registers ORP commands on the server dispatcher.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Registration happens inside the handler because the dispatcher comes from the event;
        // commands registered anywhere else would not be on it.
        ORPCommands.register(dispatcher);
    }
}
