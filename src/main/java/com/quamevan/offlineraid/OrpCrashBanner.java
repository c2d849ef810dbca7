package com.quamevan.offlineraid;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import net.neoforged.fml.loading.FMLPaths;

/**
 * ORP crash banner.
 *
 * - Prints the banner to System.err immediately.
 * - Tries to register a NeoForge CrashReportExtender header contributor.
 * - Uses reflection to find a matching registration method.
 */
public final class OrpCrashBanner {

    private OrpCrashBanner() {}

    /**
     * Set by the first init call; later calls return at once, so the banner is printed and
     * registered a single time.
     */
    private static volatile boolean INSTALLED = false;

    private static final String FILE_NAME = "offline_raid_protection_crash_message.txt";

    public static void init() {
        if (INSTALLED) return;
        INSTALLED = true;

        String msg = loadOrCreateMessage();

        // Always print to stderr
        try {
            System.err.println(msg);
        } catch (Throwable ignored) {}

        // Best-effort: also register to NeoForge crash reports
        tryRegisterCrashHeader(msg);
    }

    /**
     * Reads the banner text from the config folder, writing the default there first when the file
     * is absent. The result is framed by a leading newline and a trailing blank line; if the
     * config folder is unavailable or an IOException occurs, the default text is used instead.
     */
    private static String loadOrCreateMessage() {
        Path cfgDir = null;
        try {
            cfgDir = FMLPaths.CONFIGDIR.get();
        } catch (Throwable ignored) {}

        try {
            if (cfgDir != null) {
                Path file = cfgDir.resolve(FILE_NAME);

                if (!Files.exists(file)) {
                    Files.createDirectories(cfgDir);
                    Files.writeString(file, defaultMessage(), StandardCharsets.UTF_8);
                }

                String msg = Files.readString(file, StandardCharsets.UTF_8);
                // Ensures the text ends in a newline before the frame is added, e.g. "abc" becomes
                // "\nabc\n\n".
                if (!msg.endsWith("\n")) msg = msg + "\n";
                return "\n" + msg + "\n";
            }
        } catch (IOException ignored) {}

        // Fallback if we cannot touch the config folder
        return "\n" + defaultMessage() + "\n";
    }

    private static String defaultMessage() {
        return String.join("\n",
                "==============================",
                "OFFLINE RAID PROTECTION",
                "If you are seeing this crash report, please send it to the server owner.",
                "Discord: (put your discord here)",
                "Notes: ORP crash banner.",
                "=============================="
        ) + "\n";
    }

    /**
     * Looks the extender up by name at run time, so a missing class or method only skips
     * registration; every failure is swallowed.
     */
    private static void tryRegisterCrashHeader(String msg) {
        try {
            Class<?> ext = Class.forName("net.neoforged.neoforge.logging.CrashReportExtender");

            // Try to find a static method that takes (String, Supplier<String>) OR (String, Callable<String>)
            Method target = null;
            // Takes the first static two-argument method whose first parameter is String and whose
            // second is a Supplier or Callable type. getDeclaredMethods has no fixed order, so if
            // several methods match, which one is picked is not defined.
            for (Method m : ext.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 2) continue;
                if (p[0] != String.class) continue;

                if (Supplier.class.isAssignableFrom(p[1]) || Callable.class.isAssignableFrom(p[1])) {
                    target = m;
                    break;
                }
            }

            if (target == null) return;
            target.setAccessible(true);

            final String key = "ORP_BANNER";

            // If it wants a Callable, pass a lambda; otherwise pass a Supplier.
            if (Callable.class.isAssignableFrom(target.getParameterTypes()[1])) {
                // The message is captured once, so later edits to the file do not change the
                // registered header.
                Callable<String> c = () -> msg;
                target.invoke(null, key, c);
            } else {
                Supplier<String> s = () -> msg;
                target.invoke(null, key, s);
            }
        } catch (Throwable ignored) {}
    }
}
