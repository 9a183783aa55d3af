package com.valvalia.core;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

public final class CommonUtils {

    /**
     * The side the game runs on: a client, or a dedicated server.
     */
    public static Side getEnvironmentSide(){
        return FMLEnvironment.dist == Dist.DEDICATED_SERVER ? Side.SERVER : Side.CLIENT;
    }

    /**
     * The currently running server, or null when none is running.
     */
    public static @Nullable MinecraftServer getServer(){
        return ServerLifecycleHooks.getCurrentServer();
    }

    /**
     * The running server's services; on a client with no server running, the client's.
     */
    public static Services getServices(){
        MinecraftServer server = getServer();
        return server == null ? ClientUtils.getMinecraft().services : server.services;
    }

    public enum Side {
        CLIENT, SERVER;

        public boolean isServer(){
            return this == SERVER;
        }
    }
}
