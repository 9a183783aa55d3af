/*
 * Resolves player UUIDs, usernames and skins on the client. Each lookup first checks the player
 * list of the current server connection and otherwise falls back to the shared lookups in
 * PlayerProfileCache. A listed player's skin is built once and memoized on its PlayerInfo through
 * the mixin field. Any other player's skin is loaded in the background from a profile the base
 * class already knows, and reads as null until that load completes. getSkinOrDefault then picks
 * one of the game's default skins by hashing the UUID.
 */
package com.valvalia.core.util.playerprofile;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;
import com.valvalia.core.ClientUtils;
import com.valvalia.core.CommonUtils;
import com.valvalia.core.extensions.PlayerInfoExtension;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

final class ClientPlayerProfileCache extends PlayerProfileCache {

    /**
     * Each entry stores a future rather than a Skin. The first request for a profile starts a
     * background load, and later requests share that load. The cache holds at most 256 profiles,
     * each dropped 30 minutes after its last access.
     */
    private static final LoadingCache<GameProfile,CompletableFuture<Skin>> SKINS = CacheBuilder.newBuilder()
        .expireAfterAccess(Duration.ofMinutes(30))
        .maximumSize(256)
        .build(new CacheLoader<>() {
            @Override
            public CompletableFuture<Skin> load(GameProfile key){
                // Runs on the executor passed below, so the caller never waits; getSkin only reads
                // the future's current value.
                return CompletableFuture.supplyAsync(() -> {
                    GameProfile profile = CommonUtils.getServices().f_214333_().fillProfileProperties(key, false);

                    SkinManager skinManager = ClientUtils.getMinecraft().m_91109_();
                    Map<Type,MinecraftProfileTexture> textures = skinManager.m_118815_(profile);
                    // Without a skin texture the player's default skin stands in, as in getSkinOrDefault.
                    final Skin fallback = DEFAULT_SKINS[Math.floorMod(key.getId().hashCode(), DEFAULT_SKINS.length)];
                    final ResourceLocation body = textures.containsKey(Type.SKIN) ? skinManager.m_118825_(textures.get(Type.SKIN), Type.SKIN) : fallback.body();
                    // Cape and elytra stay null when the profile has no such texture, which
                    // matches Skin's nullable accessors.
                    final ResourceLocation cape = textures.containsKey(Type.CAPE) ? skinManager.m_118825_(textures.get(Type.CAPE), Type.CAPE) : null;
                    final ResourceLocation elytra = textures.containsKey(Type.ELYTRA) ? skinManager.m_118825_(textures.get(Type.ELYTRA), Type.ELYTRA) : null;
                    // Slim only when the skin texture's "model" metadata is exactly "slim"; without a
                    // skin texture, the default skin's model.
                    final Skin.ModelType modelType = !textures.containsKey(Type.SKIN) ? fallback.modelType() : "slim".equals(textures.get(Type.SKIN).getMetadata("model")) ? Skin.ModelType.SLIM : Skin.ModelType.WIDE;

                    // All four values are fixed when the load runs, so this Skin does not change
                    // if the player's textures change afterwards.
                    return new Skin() {
                        @Override
                        public ResourceLocation body(){
                            return body;
                        }

                        @Override
                        @Nullable
                        public ResourceLocation cape(){
                            return cape;
                        }

                        @Override
                        @Nullable
                        public ResourceLocation elytra(){
                            return elytra;
                        }

                        @Override
                        public Skin.ModelType modelType(){
                            return modelType;
                        }
                    };
                }, Util.m_183991_());
            }
        });

    /**
     * Declared after SKINS, which works because the loader reads this array only when a load runs,
     * after static initialisation has filled it.
     */
    private static final Skin[] DEFAULT_SKINS = new Skin[DefaultPlayerSkin.f_257041_.length];
    static{
        // Builds one Skin per default skin of the game, in the same order. The same UUID therefore
        // yields the same index in the loader and in getSkinOrDefault.
        for(int i = 0; i < DefaultPlayerSkin.f_257041_.length; i++){
            final ResourceLocation body = DefaultPlayerSkin.f_257041_[i].f_256814_();
            // Any model type other than SLIM becomes WIDE.
            final Skin.ModelType modelType = DefaultPlayerSkin.f_257041_[i].f_256901_() == DefaultPlayerSkin.ModelType.SLIM ? Skin.ModelType.SLIM : Skin.ModelType.WIDE;
            DEFAULT_SKINS[i] = new Skin() {
                @Override
                public ResourceLocation body(){
                    return body;
                }

                @Override
                public @Nullable ResourceLocation cape(){
                    return null;
                }

                @Override
                public @Nullable ResourceLocation elytra(){
                    return null;
                }

                @Override
                public ModelType modelType(){
                    return modelType;
                }
            };
        }
    }

    @Override
    public @Nullable UUID getUUID(String username){
        // With no connection, or no listed player of that name, the base class searches the game
        // profile cache and then the asynchronous username cache.
        ClientPacketListener connection = ClientUtils.getMinecraft().m_91403_();
        if(connection != null){
            PlayerInfo playerInfo = connection.m_104938_(username);
            if(playerInfo != null)
                return playerInfo.m_105312_().getId();
        }
        return super.getUUID(username);
    }

    @Override
    public @Nullable String getUsername(UUID player){
        // Same order as getUUID, with the lookup keyed by UUID.
        ClientPacketListener connection = ClientUtils.getMinecraft().m_91403_();
        if(connection != null){
            PlayerInfo playerInfo = connection.m_104949_(player);
            if(playerInfo != null)
                return playerInfo.m_105312_().getName();
        }
        return super.getUsername(player);
    }

    @Override
    public @Nullable Skin getSkin(UUID player){
        // Tries the connection first, then a profile known to the base class. Returns null when
        // the profile is unknown or its skin load is still running. getUnchecked starts the load
        // on the first call, so a caller that asks again later gets the loaded skin.
        Skin skin = getSkinFromConnection(player);
        if(skin != null)
            return skin;

        GameProfile profile = getProfile(player);
        if(profile == null)
            return null;

        return SKINS.getUnchecked(profile).getNow(null);
    }

    @Override
    public Skin getSkinOrDefault(UUID player){
        Skin skin = getSkin(player);
        if(skin != null)
            return skin;

        // floorMod keeps the index in range for negative hashes; for example, a hash of -5 over 3
        // skins gives index 1, where % would give -2.
        return DEFAULT_SKINS[Math.floorMod(player.hashCode(), DEFAULT_SKINS.length)];
    }

    private static @Nullable Skin getSkinFromConnection(UUID player){
        ClientPacketListener connection = ClientUtils.getMinecraft().m_91403_();
        // Null when there is no connection or the player is not listed.
        if(connection == null)
            return null;

        PlayerInfo playerInfo = connection.m_104949_(player);
        if(playerInfo == null)
            return null;

        return getSkinForPlayerInfo(playerInfo);
    }

    private static Skin getSkinForPlayerInfo(final PlayerInfo playerInfo){
        // The first call for a PlayerInfo creates a Skin and stores it in the mixin field, and
        // later calls return that same object. Its accessors read playerInfo on every call, so the
        // Skin reflects textures the entry receives later.
        Skin skin = ((PlayerInfoExtension)playerInfo).supermartijn642corelib_getSkin();
        if(skin == null){
            skin = new Skin() {
                @Override
                public ResourceLocation body(){
                    return playerInfo.m_105337_();
                }

                @Override
                public @Nullable ResourceLocation cape(){
                    return playerInfo.m_105338_();
                }

                @Override
                public @Nullable ResourceLocation elytra(){
                    return playerInfo.m_105339_();
                }

                @Override
                public ModelType modelType(){
                    // A model string of null or any value other than "slim" gives WIDE.
                    return "slim".equals(playerInfo.m_105336_()) ? ModelType.SLIM : ModelType.WIDE;
                }
            };

            ((PlayerInfoExtension)playerInfo).supermartijn642corelib_setSkin(skin);
        }
        return skin;
    }
}
