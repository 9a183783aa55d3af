/*
 * Gives the game's PlayerInfo a field that holds one skin object. ClientPlayerProfileCache uses it
 * to attach a Skin to each player entry and reuse that same object on later lookups.
 */
package com.valvalia.core.mixin;

import com.valvalia.core.extensions.PlayerInfoExtension;
import com.valvalia.core.util.playerprofile.PlayerProfileCache;

import net.minecraft.client.multiplayer.PlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(PlayerInfo.class)
public class PlayerInfoMixin implements PlayerInfoExtension {

    @Unique
    private PlayerProfileCache.Skin skin;

    @Override
    public void supermartijn642corelib_setSkin(PlayerProfileCache.Skin skin){
        this.skin = skin;
    }

    @Override
    public PlayerProfileCache.Skin supermartijn642corelib_getSkin(){
        return this.skin;
    }
}
