// Stand-in for Minecraft's PlayerInfo: a player-list entry with its profile, skin textures and model.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {

    private final GameProfile profile;
    public ResourceLocation body, cape, elytra;
    public String model = "default";

    public PlayerInfo(GameProfile profile){
        this.profile = profile;
    }

    public GameProfile m_105312_(){
        return this.profile;
    }

    /**
     * Returns the field as set, null when nothing set it; Minecraft's method first registers the
     * profile's textures and falls back to a default skin.
     */
    public ResourceLocation m_105337_(){
        return this.body;
    }

    public ResourceLocation m_105338_(){
        return this.cape;
    }

    public ResourceLocation m_105339_(){
        return this.elytra;
    }

    public String m_105336_(){
        return this.model;
    }
}
