// Stand-in for authlib's MinecraftProfileTexture: a texture's url and metadata.
package com.mojang.authlib.minecraft;

import java.util.Map;

public record MinecraftProfileTexture(String url, Map<String,String> metadata) {

    public String getMetadata(String key){
        return this.metadata.get(key);
    }

    public enum Type {SKIN, CAPE, ELYTRA}
}
