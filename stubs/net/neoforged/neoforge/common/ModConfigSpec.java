// Stand-in for NeoForge's ModConfigSpec: typed values under TOML paths, read from and saved to the
// config file with night-config; a missing, mistyped or out-of-range value takes its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    protected ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(Path file) {
        this.file = file;
        try (CommentedFileConfig config = open()) {
            boolean exists = Files.exists(file);
            if (exists) config.load();
            for (ConfigValue<?> value : values) value.accept(config.get(value.path));
            // Only a missing file is written, so a mistyped or out-of-range value in an existing
            // file stays on disk; NeoForge also corrects such values in the file.
            if (!exists) write(config);
        }
    }

    /** Writes every value to the file loaded last. */
    public void save() {
        try (CommentedFileConfig config = open()) {
            write(config);
        }
    }

    private CommentedFileConfig open() { return CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build(); }

    private void write(CommentedFileConfig config) {
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.get());
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), comment, defaultValue, min, max));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values()); }

        protected List<ConfigValue<?>> values() { return List.copyOf(values); }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        void accept(Object raw) { value = raw != null && valid.test(raw) ? (T) raw : defaultValue; }

        public T get() { return value; }

        /**
         * Changes only the in-memory value, with no type or range check, until save is called;
         * NeoForge's set writes into the loaded config.
         */
        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }
    }
}
