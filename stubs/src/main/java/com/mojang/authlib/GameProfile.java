// Stand-in for authlib's GameProfile: a player's id and name, and the account's skin textures.
package com.mojang.authlib;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class GameProfile {

    private final UUID id;
    private final String name;
    /**
     * Unlike authlib's GameProfile, which carries textures as a signed property that the session
     * service decodes.
     */
    public final Map<MinecraftProfileTexture.Type,MinecraftProfileTexture> textures = new EnumMap<>(MinecraftProfileTexture.Type.class);

    public GameProfile(UUID id, String name){
        this.id = id;
        this.name = name;
    }

    public UUID getId(){
        return this.id;
    }

    public String getName(){
        return this.name;
    }

    @Override
    public boolean equals(Object o){
        return o instanceof GameProfile profile && Objects.equals(this.id, profile.id) && Objects.equals(this.name, profile.name);
    }

    @Override
    public int hashCode(){
        return Objects.hash(this.id, this.name);
    }
}
