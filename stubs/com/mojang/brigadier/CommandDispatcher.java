// Stand-in for Brigadier's CommandDispatcher: a small working dispatcher (literals, arguments, requires, executes).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChildren().get(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip();
            }
            node = step(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        List<CommandNode<S>> usable = node.getChildren().values().stream().filter(c -> c.canUse(source)).toList();
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        for (CommandNode<S> child : usable) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                return child;
            }
        }
        // Brigadier parses every candidate child and keeps the best complete parse; this stub
        // commits to the first argument child whose value parses and never backtracks.
        for (CommandNode<S> child : usable) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(argument.getName(), value);
                    return argument;
                }
            } catch (CommandSyntaxException e) {
                // Brigadier rethrows a parse error when it is the only one recorded; here it is
                // rethrown only when the node has one usable child.
                if (usable.size() == 1) {
                    throw e;
                }
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
