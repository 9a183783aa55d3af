// Stand-in for Minecraft's SkinManager: a profile's textures, and the location each texture is registered under.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.Locale;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {

    public Map<MinecraftProfileTexture.Type,MinecraftProfileTexture> m_118815_(GameProfile profile){
        return Map.copyOf(profile.textures);
    }

    public ResourceLocation m_118825_(MinecraftProfileTexture texture, MinecraftProfileTexture.Type type){
        String url = texture.url();
        return new ResourceLocation("minecraft", type.name().toLowerCase(Locale.ROOT) + "s/" + url.substring(url.lastIndexOf('/') + 1));
    }
}
