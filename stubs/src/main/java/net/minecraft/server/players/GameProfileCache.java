// Stand-in for Minecraft's GameProfileCache: profiles by lower-case name and by id, with last-access bookkeeping.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Entries here never expire and nothing is saved, whereas Minecraft's cache drops expired entries
 * on lookup and writes itself to a file when it changes.
 */
public class GameProfileCache {

    public final Map<String,GameProfileInfo> f_10966_ = new ConcurrentHashMap<>();
    private final Map<UUID,GameProfileInfo> byId = new ConcurrentHashMap<>();
    private final AtomicLong operations = new AtomicLong();
    private final MinecraftSessionService sessionService;

    public GameProfileCache(MinecraftSessionService sessionService){
        this.sessionService = sessionService;
    }

    public void add(GameProfile profile){
        GameProfileInfo info = new GameProfileInfo(profile);
        info.m_11029_(this.m_11008_());
        this.f_10966_.put(profile.getName().toLowerCase(Locale.ROOT), info);
        this.byId.put(profile.getId(), info);
    }

    public long m_11008_(){
        return this.operations.incrementAndGet();
    }

    /**
     * A name missing from the cache is looked up among the sign-in service's accounts, and cached when found.
     */
    public Optional<GameProfile> m_10996_(String name){
        String key = name.toLowerCase(Locale.ROOT);
        if(!this.f_10966_.containsKey(key))
            this.sessionService.accounts.values().stream().filter(profile -> name.equalsIgnoreCase(profile.getName())).findFirst().ifPresent(this::add);
        return this.touch(this.f_10966_.get(key));
    }

    public Optional<GameProfile> m_11002_(UUID id){
        return this.touch(this.byId.get(id));
    }

    private Optional<GameProfile> touch(GameProfileInfo info){
        if(info == null)
            return Optional.empty();
        info.m_11029_(this.m_11008_());
        return Optional.of(info.m_11028_());
    }

    public static class GameProfileInfo {

        private final GameProfile profile;
        private long lastAccess;

        GameProfileInfo(GameProfile profile){
            this.profile = profile;
        }

        public void m_11029_(long lastAccess){
            this.lastAccess = lastAccess;
        }

        public GameProfile m_11028_(){
            return this.profile;
        }
    }
}
