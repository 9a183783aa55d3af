/*
 * Runs the mod's two jobs end to end and prints each call with its result. main first does what
 * the loader would: it sets the client side, constructs the @Mod class, starts a server with two
 * online players, and fills the accounts and game profile cache. It also gives the client a
 * connection listing two players. It then queries the server and client PlayerProfileCache before
 * and after background look-ups finish. Last, it teleports a pig and a mounted player to a
 * position, to an entity and into the nether.
 */
package com.valvalia.example;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.valvalia.core.ValvaliaCore;
import com.valvalia.core.util.playerprofile.PlayerProfileCache;
import com.valvalia.core.util.teleport.TeleportTarget;
import com.valvalia.core.util.teleport.Teleporter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Services;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * Does the loader's part, then calls the mod's jobs as another mod would. The mixin is applied by the stand-in agent
 * named in the run's -javaagent argument.
 */
public class Example {

    public static void main(String[] args) throws Exception{
        // The loader's part: the side, the @Mod class, a running server with a connected client, and two levels
        FMLEnvironment.dist = Dist.CLIENT;
        // Reads the mod id from the @Mod annotation of a freshly constructed ValvaliaCore.
        print("mod constructed", new ValvaliaCore().getClass().getAnnotation(Mod.class).value());
        MinecraftSessionService accounts = new MinecraftSessionService();
        GameProfileCache profileCache = new GameProfileCache(accounts);
        Services services = new Services(accounts, profileCache);
        MinecraftServer server = new MinecraftServer(services);
        // Constructing it makes this the client instance that ClientUtils.getMinecraft returns.
        Minecraft minecraft = new Minecraft(services);
        ServerLevel overworld = new ServerLevel(new DimensionType(1)), nether = new ServerLevel(new DimensionType(8));

        // Ids are new UUID(0, n), so Steve's is 00000000-0000-0000-0000-000000000001 and the
        // printed ids are the same on every run.
        GameProfile steve = profile(1, "Steve"), alex = profile(2, "Alex"), kai = profile(3, "Kai"), zuri = profile(4, "Zuri"), noor = profile(5, "Noor"), nobody = profile(6, "Nobody");
        ServerPlayer steveOnline = new ServerPlayer(overworld, steve), alexOnline = new ServerPlayer(overworld, alex);
        server.m_6846_().players.addAll(List.of(steveOnline, alexOnline));
        // Kai is in both the game profile cache and the accounts, with a slim skin and a cape;
        // Zuri is only in the accounts, Noor only on the client connection, and Nobody nowhere.
        kai.textures.put(MinecraftProfileTexture.Type.SKIN, new MinecraftProfileTexture("http://textures/k41", Map.of("model", "slim")));
        kai.textures.put(MinecraftProfileTexture.Type.CAPE, new MinecraftProfileTexture("http://textures/c4p3", Map.of()));
        profileCache.add(kai);
        accounts.accounts.put(kai.getId(), kai);
        accounts.accounts.put(zuri.getId(), zuri);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        minecraft.connection = new ClientPacketListener();
        // Steve and Noor get connection entries whose body is skins/ plus the lower-cased name,
        // for example skins/steve.
        for(GameProfile listed : List.of(steve, noor)){
            PlayerInfo info = new PlayerInfo(listed);
            info.body = new ResourceLocation("minecraft", "skins/" + listed.getName().toLowerCase());
            minecraft.connection.players.put(listed.getId(), info);
        }

        // Player profiles: a first call for a player known only remotely starts a background look-up
        PlayerProfileCache serverCache = PlayerProfileCache.get(false), clientCache = PlayerProfileCache.get(true);
        print("server getUsername(" + zuri.getId() + "), first call", serverCache.getUsername(zuri.getId()));
        print("server getUUID(Zuri), first call", serverCache.getUUID("Zuri"));
        print("client getSkin(Kai), first call", skin(clientCache.getSkin(kai.getId())));
        // Waits for those look-ups: the single background worker runs this empty task only after
        // the earlier ones.
        Util.m_183991_().submit(() -> {}).get();
        for(PlayerProfileCache cache : List.of(serverCache, clientCache)){
            // Both caches get the same questions, so their answers for each player can be compared
            // line by line.
            String side = cache == serverCache ? "server" : "client";
            for(GameProfile player : List.of(alex, kai, zuri, noor, nobody)){
                print(side + " getUUID(" + player.getName() + ")", cache.getUUID(player.getName()));
                print(side + " getUsername(" + player.getId() + ")", cache.getUsername(player.getId()));
            }
            // Nobody is unknown everywhere, so this prints the fallback ?.
            print(side + " getUsernameOr(" + nobody.getId() + ", \"?\")", cache.getUsernameOr(nobody.getId(), "?"));
        }
        print("client getSkin(Steve)", skin(clientCache.getSkin(steve.getId())));
        print("client getSkin(Kai)", skin(clientCache.getSkin(kai.getId())));
        // Nobody has no account, so this gives a default skin picked from Nobody's id.
        print("client getSkinOrDefault(" + nobody.getId() + ")", skin(clientCache.getSkinOrDefault(nobody.getId())));

        // Teleporting
        Entity pig = spawn(overworld, 0, 64, 0);
        // Moves the pig within the overworld and turns it to yaw 90.
        print("to position (10, 70, -4)", result(Teleporter.create(TeleportTarget.position(new Vector3f(10, 70, -4)).yaw(90)).teleport(pig)));
        steveOnline.teleportTo(-20, 65, 30);
        // Steve is moved first, so the pig ends up at (-20, 65, 30).
        print("to Steve", result(Teleporter.create(TeleportTarget.entity(steveOnline)).teleport(pig)));
        pig.teleportTo(800, 64, -80);
        // The pig lands at (100, 64, -10) in the scale-8 level, as a new entity because it is a
        // non-player changing dimension.
        print("from (800, 64, -80) into the nether, scaled", result(Teleporter.create(TeleportTarget.dimension(nether).applyDimensionCoordinateScaling()).teleport(pig)));
        Entity horse = spawn(overworld, 0, 64, 0);
        alexOnline.startRiding(horse, true);
        // includeMount with all four flags set; the next line shows where the original horse
        // object ended up and whether Alex still rides it.
        print("Alex on a horse, with mount, to (3, 80, 3)", result(Teleporter.create(TeleportTarget.position(new Vector3f(3, 80, 3))).includeMount(true, true, true, true).teleport(alexOnline)));
        print("horse", position(horse) + ", Alex rides it: " + (alexOnline.getVehicle() == horse));
    }

    private static GameProfile profile(int id, String name){
        return new GameProfile(new UUID(0, id), name);
    }

    private static Entity spawn(ServerLevel level, double x, double y, double z){
        Entity entity = new LivingEntity(new EntityType(LivingEntity::new, Set.of()), level);
        entity.teleportTo(x, y, z);
        return entity;
    }

    private static String skin(PlayerProfileCache.Skin skin){
        // A null Skin prints as null rather than failing on its getters.
        return skin == null ? "null" : "body " + skin.body() + ", cape " + skin.cape() + ", elytra " + skin.elytra() + ", " + skin.modelType();
    }

    private static String position(Entity entity){
        // Adding the level's coordinate scale tells the nether (8.0) from the overworld (1.0) in
        // the output.
        return "(" + entity.getX() + ", " + entity.getY() + ", " + entity.getZ() + ") in a level of scale " + entity.level().dimensionType().coordinateScale();
    }

    private static String result(Teleporter.Result result){
        // new entity is true when after is a different object from before, as for a non-player
        // that changed dimension.
        return "succeeded " + result.succeeded() + ", now at " + position(result.entity().after()) + ", new entity " + (result.entity().after() != result.entity().before())
            + ", entities " + result.allEntities().size() + ", players " + result.allPlayers().size();
    }

    private static void print(String call, Object result){
        System.out.println(call + ": " + result);
    }
}
