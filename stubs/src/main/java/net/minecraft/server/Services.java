// Stand-in for Minecraft's Services: the session service and the profile cache.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import net.minecraft.server.players.GameProfileCache;

public record Services(MinecraftSessionService f_214333_, GameProfileCache f_214336_) {
}
