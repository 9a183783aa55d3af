// Stand-in for Minecraft's client connection: its player-list entries.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientPacketListener {

    public final Map<UUID,PlayerInfo> players = new ConcurrentHashMap<>();

    public PlayerInfo m_104938_(String name){
        return this.players.values().stream().filter(info -> info.m_105312_().getName().equals(name)).findFirst().orElse(null);
    }

    public PlayerInfo m_104949_(UUID id){
        return this.players.get(id);
    }
}
