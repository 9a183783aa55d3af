package com.valvalia.core.util.playerprofile;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Services;
import net.minecraft.server.players.GameProfileCache;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PlayerProfileCacheTest {

    private final MinecraftSessionService accounts = new MinecraftSessionService();
    private final GameProfileCache profileCache = new GameProfileCache(this.accounts);
    private final Minecraft minecraft = new Minecraft(new Services(this.accounts, this.profileCache));

    @Test
    void clientSkinFromConnectionIsStoredOnItsPlayerInfo(){
        GameProfile steve = new GameProfile(UUID.randomUUID(), "Steve");
        PlayerInfo info = new PlayerInfo(steve);
        info.body = new ResourceLocation("minecraft", "skins/steve");
        this.minecraft.connection = new ClientPacketListener();
        this.minecraft.connection.players.put(steve.getId(), info);

        PlayerProfileCache.Skin skin = PlayerProfileCache.get(true).getSkin(steve.getId());
        assertSame(skin, PlayerProfileCache.get(true).getSkin(steve.getId()));
        assertEquals(PlayerProfileCache.Skin.ModelType.WIDE, skin.modelType());
        info.model = "slim";
        info.cape = new ResourceLocation("minecraft", "capes/steve");
        assertEquals(PlayerProfileCache.Skin.ModelType.SLIM, skin.modelType());
        assertEquals(info.cape, skin.cape());
        assertEquals(info.body, skin.body());
    }
}
