// Stand-in for Minecraft's server: its services and player list.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {

    public final Services services;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Services services){
        this.services = services;
    }

    public PlayerList m_6846_(){
        return this.playerList;
    }
}
