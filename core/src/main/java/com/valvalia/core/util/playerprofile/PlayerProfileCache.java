package com.valvalia.core.util.playerprofile;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import com.valvalia.core.CommonUtils;

import java.time.Duration;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public abstract sealed class PlayerProfileCache permits ClientPlayerProfileCache, PlayerProfileCache.ServerPlayerProfileCache {

    /**
     * A dedicated server has no client cache, so CLIENT is null there.
     */
    private static final boolean IS_DEDICATED_SERVER = CommonUtils.getEnvironmentSide().isServer();
    private static final PlayerProfileCache CLIENT = IS_DEDICATED_SERVER ? null : new ClientPlayerProfileCache();
    private static final PlayerProfileCache SERVER = new ServerPlayerProfileCache();

    /**
     * Gets the {@link PlayerProfileCache} to use for the given logical side.
     * Note: When on a dedicated server, this must always be called with {@code false}.
     */
    public static PlayerProfileCache get(boolean isClient){
        // Keeps the null CLIENT from ever being handed out on a dedicated server.
        if(IS_DEDICATED_SERVER && isClient)
            throw new IllegalStateException("Cannot have logical client on dedicated server!");
        return isClient ? CLIENT : SERVER;
    }

    /**
     * Remote lookups run asynchronously and stay cached for 10 minutes after last access, with at
     * most 256 entries.
     */
    private static final LoadingCache<UUID, CompletableFuture<@Nullable GameProfile>> BY_UUID = CacheBuilder.newBuilder()
        .expireAfterAccess(Duration.ofMinutes(10))
        .maximumSize(256)
        .build(new CacheLoader<>() {
            @Override
            public CompletableFuture<@Nullable GameProfile> load(UUID id){
                return CompletableFuture.supplyAsync(() -> {
                    GameProfile profile = CommonUtils.getServices().f_214333_().fillProfileProperties(new GameProfile(id, null), false);
                    // A profile whose name is still null after filling counts as not found. The
                    // null result stays cached, so the lookup is not retried until the entry
                    // expires.
                    return profile.getName() == null ? null : profile;
                }, Util.m_183991_());
            }
        });
    private static final LoadingCache<String, CompletableFuture<@Nullable GameProfile>> BY_USERNAME = CacheBuilder.newBuilder()
        .expireAfterAccess(Duration.ofMinutes(10))
        .maximumSize(256)
        .build(new CacheLoader<>() {
            @Override
            public CompletableFuture<@Nullable GameProfile> load(String name){
                return CompletableFuture.supplyAsync(() -> CommonUtils.getServices().f_214336_().m_10996_(name).orElse(null), Util.m_183991_());
            }
        });

    PlayerProfileCache(){
    }

    static @Nullable GameProfile getProfile(UUID player){
        // The local profile cache is checked first; a remote fetch starts only on a miss.
        GameProfile profile = CommonUtils.getServices().f_214336_().m_11002_(player).orElse(null);
        if(profile != null)
            return profile;
        // Non-blocking: returns null until the fetch for this UUID has completed.
        return BY_UUID.getUnchecked(player).getNow(null);
    }

    /**
     * Tries to get the {@link UUID} for the provided username.
     * Returns the {@link java.util.UUID} if:
     * - The name is currently present on this server.
     * - The name was recently requested.
     * - The game profile cache contains the name.
     * <p>
     * May return null if no UUID could be found.
     */
    public @Nullable UUID getUUID(String username){
        GameProfileCache profileCache = CommonUtils.getServices().f_214336_();
        GameProfileCache.GameProfileInfo gameProfileInfo = profileCache.f_10966_.get(username.toLowerCase(Locale.ROOT));
        if(gameProfileInfo != null){
            gameProfileInfo.m_11029_(profileCache.m_11008_());
            return gameProfileInfo.m_11028_().getId();
        }

        // Same as by UUID: the first request starts the fetch and returns null, and later calls
        // see the result.
        GameProfile profile = BY_USERNAME.getUnchecked(username).getNow(null);
        return profile == null ? null : profile.getId();
    }

    /**
     * Tries to get the last known username for the provided player {@link UUID}.
     * Returns the username if:
     * - The UUID is currently present on this server.
     * - The UUID was recently requested.
     * - The game profile cache contains the UUID.
     * <p>
     * May return null if no username could be found.
     */
    public @Nullable String getUsername(UUID player){
        GameProfile profile = getProfile(player);
        return profile == null ? null : profile.getName();
    }

    /**
     * Tries to get the last known username for the provided player {@link UUID}.
     * Returns the username if:
     * - The UUID is currently present on this server.
     * - The UUID was recently requested.
     * - The game profile cache contains the UUID.
     * <p>
     * If no username could be found, returns the provided fallback.
     */
    @Contract("_,!null -> !null")
    public @Nullable String getUsernameOr(UUID player, @Nullable String fallback){
        String username = getUsername(player);
        // The fallback is used only when no username was found.
        return username == null ? fallback : username;
    }

    /**
     * Tries to get the given player's skin.
     * Returns null if the skin could not be found.
     * Note: On server, this throws an {@link IllegalStateException}.
     */
    public abstract @Nullable Skin getSkin(UUID player);

    /**
     * Tries to get the given player's skin.
     * Returns a default skin if the skin could not be found.
     * Note: On server, this throws an {@link IllegalStateException}.
     */
    public abstract Skin getSkinOrDefault(UUID player);

    /**
     * Checks the server's online players first. With no running server, these return null without
     * consulting the profile caches.
     */
    static final class ServerPlayerProfileCache extends PlayerProfileCache {

        @Override
        public @Nullable UUID getUUID(String username){
            MinecraftServer server = CommonUtils.getServer();
            if(server == null)
                return null;
            ServerPlayer serverPlayer = server.m_6846_().m_11255_(username);
            if(serverPlayer != null)
                return serverPlayer.m_36316_().getId();
            return super.getUUID(username);
        }

        @Override
        public @Nullable String getUsername(UUID player){
            MinecraftServer server = CommonUtils.getServer();
            if(server == null)
                return null;
            ServerPlayer serverPlayer = server.m_6846_().m_11259_(player);
            if(serverPlayer != null)
                return serverPlayer.m_36316_().getName();
            return super.getUsername(player);
        }

        /**
         * Skins are only available on the client; this cache always throws.
         */
        @Override
        public @Nullable Skin getSkin(UUID player){
            throw new IllegalStateException("Cannot get skin on server!");
        }

        @Override
        public Skin getSkinOrDefault(UUID player){
            throw new IllegalStateException("Cannot get skin on server!");
        }
    }

    /**
     * Object representing a player's skin.
     */
    @ApiStatus.NonExtendable
    public interface Skin {

        ResourceLocation body();

        @Nullable
        ResourceLocation cape();

        @Nullable
        ResourceLocation elytra();

        ModelType modelType();

        /**
         * Any model other than slim is treated as WIDE.
         */
        enum ModelType {SLIM, WIDE}
    }
}
