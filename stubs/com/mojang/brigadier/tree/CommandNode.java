// Stand-in for Brigadier's CommandNode: a named node with a command, a requirement and ordered children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private Command<S> command;
    private Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Map<String, CommandNode<S>> getChildren() {
        return Collections.unmodifiableMap(children);
    }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        // Brigadier keeps the existing node's requirement when merging; this stub lets a later
        // non-null requirement replace it.
        if (node.requirement != null) {
            existing.requirement = node.requirement;
        }
        for (CommandNode<S> child : node.children.values()) {
            existing.addChild(child);
        }
    }
}
