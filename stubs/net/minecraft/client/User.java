// Stand-in for Minecraft's client User: the signed-in name.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) { this.name = name; }

    public String getName() { return name; }
}
