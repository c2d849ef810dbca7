// Stand-in for Xaero's World Map WorldMapSession: the map session of the joined world.
package xaero.map;

public class WorldMapSession {
    private static WorldMapSession current;
    private final MapProcessor mapProcessor;

    public WorldMapSession(MapProcessor mapProcessor) { this.mapProcessor = mapProcessor; }

    public static WorldMapSession getCurrentSession() { return current; }
    public static void setCurrentSession(WorldMapSession session) { current = session; }

    public MapProcessor getMapProcessor() { return mapProcessor; }
}
