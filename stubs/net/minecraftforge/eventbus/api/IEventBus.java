// Stand-in for Forge's IEventBus: registers @SubscribeEvent handlers and listeners and posts events,
// handing on to the neoforged bus.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;

public class IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    /** A class registers its static handlers, an object its instance handlers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(Object target) {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != target instanceof Class<?>) continue;
            m.setAccessible(true);
            Object receiver = target instanceof Class<?> ? null : target;
            bus.addListener(EventPriority.NORMAL, false, (Class) m.getParameterTypes()[0], event -> invoke(m, receiver, event));
        }
    }

    public <T extends Event> void addListener(Consumer<T> listener) { bus.addListener(listener); }

    /** True when the event was cancelled. */
    public boolean post(Event event) { return bus.post(event).isCanceled(); }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
