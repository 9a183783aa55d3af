// Stand-in for Minecraft's client instance: its services, skin manager and connection.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.Services;

public class Minecraft {

    private static Minecraft instance;

    public final Services services;
    private final SkinManager skinManager = new SkinManager();
    /**
     * Null while the client is not connected to a server.
     */
    public ClientPacketListener connection;

    public Minecraft(Services services){
        this.services = services;
        instance = this;
    }

    public static Minecraft m_91087_(){
        return instance;
    }

    public SkinManager m_91109_(){
        return this.skinManager;
    }

    public ClientPacketListener m_91403_(){
        return this.connection;
    }
}
