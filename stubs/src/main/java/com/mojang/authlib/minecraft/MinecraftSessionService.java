// Stand-in for authlib's MinecraftSessionService, the sign-in service: the accounts registered with it.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MinecraftSessionService {

    public final Map<UUID,GameProfile> accounts = new ConcurrentHashMap<>();

    /**
     * The account's profile for a known id; an unknown id's profile comes back as it was given.
     */
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure){
        return this.accounts.getOrDefault(profile.getId(), profile);
    }
}
