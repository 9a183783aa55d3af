// Stand-in for Minecraft's PlayerList: the server's online players.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    public final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerPlayer m_11255_(String name){
        return this.players.stream().filter(player -> player.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerPlayer m_11259_(UUID id){
        return this.players.stream().filter(player -> player.m_36316_().getId().equals(id)).findFirst().orElse(null);
    }
}
