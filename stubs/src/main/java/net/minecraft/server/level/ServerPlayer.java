// Stand-in for Minecraft's ServerPlayer: a player on the server, with its profile.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final GameProfile profile;

    public ServerPlayer(ServerLevel level, GameProfile profile){
        super(new EntityType(null, Set.of()), level);
        this.profile = profile;
    }

    public GameProfile m_36316_(){
        return this.profile;
    }

    /**
     * The stand-in has no container screens, so there is nothing to close.
     */
    public void closeContainer(){
    }
}
