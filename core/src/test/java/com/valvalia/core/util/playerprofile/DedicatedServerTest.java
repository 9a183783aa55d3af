/*
 * Checks that on a dedicated server PlayerProfileCache refuses the client cache but still serves
 * the server cache, which finds a connected player's id at once.
 */
package com.valvalia.core.util.playerprofile;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The side is read when PlayerProfileCache loads, so this runs in a JVM of its own.
 */
class DedicatedServerTest {

    @Test
    void dedicatedServerHasOnlyTheServerCache(){
        // Must be set before the assertThrows below first touches PlayerProfileCache, which in
        // this JVM is what loads that class.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        assertThrows(IllegalStateException.class, () -> PlayerProfileCache.get(true));

        GameProfile online = new GameProfile(UUID.randomUUID(), "Online");
        MinecraftSessionService accounts = new MinecraftSessionService();
        MinecraftServer server = new MinecraftServer(new Services(accounts, new GameProfileCache(accounts)));
        server.m_6846_().players.add(new ServerPlayer(new ServerLevel(new DimensionType(1)), online));
        // Makes this the current server, whose players the server cache searches.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        // No background wait is needed: an online player's id comes straight from the server's
        // player list.
        assertEquals(online.getId(), PlayerProfileCache.get(false).getUUID("Online"));
    }
}
