// Stand-in for NeoForge's ServerLifecycleHooks: the currently running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {

    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer(){
        return currentServer;
    }

    /**
     * Only records the server; NeoForge's hook also posts the server-about-to-start event.
     */
    public static void handleServerAboutToStart(MinecraftServer server){
        currentServer = server;
    }

    public static void handleServerStopped(MinecraftServer server){
        currentServer = null;
    }
}
