/*
 * Tests PlayerProfileCache on both sides against in-memory accounts, a game profile cache, a
 * server player list and a client connection. The server cache answers online players and
 * profile-cache entries at once, leaves sign-in-service players null until a background look-up
 * finishes, and refuses skins. The client cache reads the connection's player list and the shared
 * caches, and builds skins. Each test first parks a blocking task on the single background worker,
 * so look-ups it starts wait until awaitBackgroundLookups frees the worker and drains the queue.
 */
package com.valvalia.core.util.playerprofile;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PlayerProfileCacheTest {

    private final MinecraftSessionService accounts = new MinecraftSessionService();
    private final GameProfileCache profileCache = new GameProfileCache(this.accounts);
    private final Services services = new Services(this.accounts, this.profileCache);
    private final MinecraftServer server = new MinecraftServer(this.services);
    /**
     * Constructing a Minecraft makes it the instance Minecraft.m_91087_ returns, so the client
     * cache sees these services and any connection a test sets.
     */
    private final Minecraft minecraft = new Minecraft(this.services);
    /**
     * Count 1: the task parked on the background worker waits on it, so one countDown frees the
     * worker.
     */
    private final CountDownLatch background = new CountDownLatch(1);
    // The caches outlive a test, so every test has players of its own
    private final GameProfile online = profile("Online"), cached = profile("Cached"), remote = profile("Remote");

    private static GameProfile profile(String name){
        UUID id = UUID.randomUUID();
        // Appends the id's first six characters, so an id starting 3f2a9c gives Online3f2a9c,
        // keeping names apart between tests.
        return new GameProfile(id, name + id.toString().substring(0, 6));
    }

    /**
     * Look-ups run on the background executor, held busy from the start of each test until this lets them finish.
     */
    private void awaitBackgroundLookups() throws Exception{
        this.background.countDown();
        // The worker is one thread running tasks in submission order, so once this empty task
        // completes, every look-up queued before it has too; the 10-second limit turns a stuck
        // look-up into a TimeoutException rather than a hang.
        Util.m_183991_().submit(() -> {}).get(10, TimeUnit.SECONDS);
    }

    @AfterEach
    void releaseBackground(){
        // Frees the worker even when a test failed or never awaited, so the next test's blocking
        // task is not queued behind a wait of up to 10 seconds.
        this.background.countDown();
    }

    @BeforeEach
    void startServer(){
        // Submitted first, so any look-up the test starts sits behind it.
        Util.m_183991_().submit(() -> this.background.await(10, TimeUnit.SECONDS));
        // Each player is known to one source only: cached to the game profile cache, remote to the
        // sign-in service, online to the server's player list.
        this.profileCache.add(this.cached);
        this.accounts.accounts.put(this.remote.getId(), this.remote);
        this.server.m_6846_().players.add(new ServerPlayer(new ServerLevel(new DimensionType(1)), this.online));
        ServerLifecycleHooks.handleServerAboutToStart(this.server);
    }

    @Test
    void serverGetsUUIDFromOnlinePlayersThenProfileCacheThenSignInService() throws Exception{
        PlayerProfileCache cache = PlayerProfileCache.get(false);
        String unknown = profile("Unknown").getName();
        assertEquals(this.online.getId(), cache.getUUID(this.online.getName()));
        assertEquals(this.cached.getId(), cache.getUUID(this.cached.getName()));
        // Remote is known only to the sign-in service, so the first call starts a background
        // look-up and returns null.
        assertNull(cache.getUUID(this.remote.getName()));
        assertNull(cache.getUUID(unknown));
        this.awaitBackgroundLookups();
        assertEquals(this.remote.getId(), cache.getUUID(this.remote.getName()));
        // A name that no source knows stays null even after the look-ups finish.
        assertNull(cache.getUUID(unknown));

        ServerLifecycleHooks.handleServerStopped(this.server);
        // Online players are read from the current server, so once it has stopped the name no
        // longer resolves.
        assertNull(cache.getUUID(this.online.getName()));
    }

    @Test
    void serverGetsUsernameFromOnlinePlayersThenProfileCacheThenSignInService() throws Exception{
        PlayerProfileCache cache = PlayerProfileCache.get(false);
        UUID unknown = UUID.randomUUID();
        assertEquals(this.online.getName(), cache.getUsername(this.online.getId()));
        assertEquals(this.cached.getName(), cache.getUsername(this.cached.getId()));
        assertNull(cache.getUsername(this.remote.getId()));
        assertEquals("fallback", cache.getUsernameOr(unknown, "fallback"));
        this.awaitBackgroundLookups();
        assertEquals(this.remote.getName(), cache.getUsernameOr(this.remote.getId(), "fallback"));
        assertEquals("fallback", cache.getUsernameOr(unknown, "fallback"));
    }

    @Test
    void clientGetsNamesFromConnectionThenSharedCaches(){
        // With the server stopped, the client cache still finds cached through the game profile
        // cache both sides share here.
        ServerLifecycleHooks.handleServerStopped(this.server);
        PlayerProfileCache cache = PlayerProfileCache.get(true);
        assertEquals(this.cached.getId(), cache.getUUID(this.cached.getName()));
        assertEquals(this.cached.getName(), cache.getUsername(this.cached.getId()));

        GameProfile listed = profile("Listed");
        // The connection is set after get(true) has returned, so the client cache reads it on each
        // call.
        this.minecraft.connection = new ClientPacketListener();
        this.minecraft.connection.players.put(listed.getId(), new PlayerInfo(listed));
        assertEquals(listed.getId(), cache.getUUID(listed.getName()));
        assertEquals(listed.getName(), cache.getUsername(listed.getId()));
        assertEquals(this.cached.getId(), cache.getUUID(this.cached.getName()));
    }

    @Test
    void clientSkinFromConnectionIsStoredOnItsPlayerInfo(){
        PlayerInfo info = new PlayerInfo(this.online);
        info.body = new ResourceLocation("minecraft", "skins/online");
        this.minecraft.connection = new ClientPacketListener();
        this.minecraft.connection.players.put(this.online.getId(), info);

        PlayerProfileCache.Skin skin = PlayerProfileCache.get(true).getSkin(this.online.getId());
        // The second call returns the very same Skin, kept on the player's PlayerInfo entry.
        assertSame(skin, PlayerProfileCache.get(true).getSkin(this.online.getId()));
        assertEquals(PlayerProfileCache.Skin.ModelType.WIDE, skin.modelType());
        info.model = "slim";
        info.cape = new ResourceLocation("minecraft", "capes/online");
        // The Skin reads its PlayerInfo live: changing the entry's model and cape afterwards
        // changes what it reports, and with no model set it reports WIDE.
        assertEquals(PlayerProfileCache.Skin.ModelType.SLIM, skin.modelType());
        assertEquals(info.cape, skin.cape());
        assertEquals(info.body, skin.body());
    }

    @Test
    void clientSkinOfProfileOnlyPlayerLoadsInBackground() throws Exception{
        this.cached.textures.put(MinecraftProfileTexture.Type.SKIN, new MinecraftProfileTexture("http://textures/1a", Map.of("model", "wide")));
        GameProfile alex = profile("Alex");
        alex.textures.put(MinecraftProfileTexture.Type.SKIN, new MinecraftProfileTexture("http://textures/2b", Map.of("model", "slim")));
        alex.textures.put(MinecraftProfileTexture.Type.ELYTRA, new MinecraftProfileTexture("http://textures/3c", Map.of()));
        this.accounts.accounts.put(alex.getId(), alex);
        this.accounts.accounts.put(this.cached.getId(), this.cached);
        this.profileCache.add(alex);
        GameProfile bare = profile("Bare");
        this.accounts.accounts.put(bare.getId(), bare);
        this.profileCache.add(bare);

        PlayerProfileCache cache = PlayerProfileCache.get(true);
        // None of the three is on the connection, so each first call starts a background look-up
        // and gives null.
        assertNull(cache.getSkin(alex.getId()));
        assertNull(cache.getSkin(this.cached.getId()));
        assertNull(cache.getSkin(bare.getId()));
        this.awaitBackgroundLookups();
        PlayerProfileCache.Skin skin = cache.getSkin(alex.getId());
        assertEquals(new ResourceLocation("minecraft", "skins/2b"), skin.body());
        assertNull(skin.cape());
        // Texture locations take the last segment of the texture url, so a url ending in 3c gives
        // elytras/3c; alex has no cape texture, so cape is null.
        assertEquals(new ResourceLocation("minecraft", "elytras/3c"), skin.elytra());
        assertEquals(PlayerProfileCache.Skin.ModelType.SLIM, skin.modelType());
        assertEquals(PlayerProfileCache.Skin.ModelType.WIDE, cache.getSkin(this.cached.getId()).modelType());
        // Without a skin texture the player's default skin stands in, model and all
        DefaultPlayerSkin.SkinType bareDefault = DefaultPlayerSkin.f_257041_[Math.floorMod(bare.getId().hashCode(), DefaultPlayerSkin.f_257041_.length)];
        // floorMod keeps the index non-negative for a negative hashCode: floorMod(-7, 5) is 3,
        // where -7 % 5 is -2.
        assertEquals(bareDefault.f_256814_(), cache.getSkin(bare.getId()).body());
        assertEquals(bareDefault.f_256901_().name(), cache.getSkin(bare.getId()).modelType().name());

        UUID unknown = UUID.randomUUID();
        // getSkinOrDefault answers at once with the id's default skin instead of null.
        PlayerProfileCache.Skin fallback = cache.getSkinOrDefault(unknown);
        assertEquals(DefaultPlayerSkin.f_257041_[Math.floorMod(unknown.hashCode(), DefaultPlayerSkin.f_257041_.length)].f_256814_(), fallback.body());
        this.awaitBackgroundLookups();
        // Once the look-up for an id with no account finishes, the cache still returns that same
        // default Skin object.
        assertSame(fallback, cache.getSkinOrDefault(unknown));
    }

    @Test
    void serverCacheHasNoSkins(){
        // The server cache has no skins: both calls throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PlayerProfileCache.get(false).getSkin(this.online.getId()));
        assertThrows(IllegalStateException.class, () -> PlayerProfileCache.get(false).getSkinOrDefault(this.online.getId()));
    }
}
