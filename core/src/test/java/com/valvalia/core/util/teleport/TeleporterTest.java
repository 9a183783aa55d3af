/*
 * Tests Teleporter with each kind of TeleportTarget: within a level, onto another entity, and into
 * another dimension with and without coordinate scaling. It checks how yaw, pitch and matching
 * combine, the handling of velocity and fall distance, carrying a mount and passengers, and the
 * before and after entities in the Result. It also covers the refusal of an unsupported entity
 * type and of a client-side entity.
 */
package com.valvalia.core.util.teleport;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TeleporterTest {

    /**
     * Coordinate scales 1 and 8, as the scaled arrival at x 100 from x 800 in intoAnotherDimension
     * shows.
     */
    private final ServerLevel overworld = new ServerLevel(new DimensionType(1)), nether = new ServerLevel(new DimensionType(8));

    private static Entity spawn(Level level, double x, double y, double z){
        // A living entity whose type has no tags, so nothing marks it as not teleportable.
        Entity entity = new LivingEntity(new EntityType(LivingEntity::new, Set.of()), level);
        entity.teleportTo(x, y, z);
        return entity;
    }

    private ServerPlayer player(){
        return new ServerPlayer(this.overworld, new GameProfile(UUID.randomUUID(), "Steve"));
    }

    private static void assertPosition(Entity entity, double x, double y, double z){
        // Comparing lists reports all three coordinates when one of them differs.
        assertEquals(List.of(x, y, z), List.of(entity.getX(), entity.getY(), entity.getZ()));
    }

    @Test
    void toPositionInSameLevel(){
        Entity entity = spawn(this.overworld, 1, 2, 3);
        entity.setXRot(20);
        entity.setDeltaMovement(new Vec3(1, 0, 0));
        entity.fallDistance = 5;
        assertTrue(Teleporter.create(TeleportTarget.position(new Vector3f(10, 64, -5)).yaw(90)).resetFallDistance().teleport(entity).succeeded());
        assertPosition(entity, 10, 64, -5);
        // Yaw and the previous yaw yRotO are both set to 90; no pitch was given, so the entity
        // keeps its 20.
        assertEquals(List.of(90f, 90f, 20f), List.of(entity.getYRot(), entity.yRotO, entity.getXRot()));
        assertEquals(0, entity.getDeltaMovement().x);
        assertEquals(0, entity.fallDistance);
        // Velocity is cleared by default, and resetFallDistance zeroed the fall distance; the
        // entity is left on the ground.
        assertTrue(entity.onGround());

        entity.setDeltaMovement(new Vec3(1, 0, 0));
        Teleporter.create(TeleportTarget.position(new Vector3f())).maintainVelocity().teleport(entity);
        // maintainVelocity keeps the x velocity of 1.
        assertEquals(1, entity.getDeltaMovement().x);

        ServerPlayer player = this.player();
        Teleporter.Result result = Teleporter.create(TeleportTarget.position(new Vector3f(7, 8, 9)).pitch(30)).teleport(player);
        assertPosition(player, 7, 8, 9);
        assertEquals(30, player.getXRot());
        // A moved player shows up in allPlayers as the same object.
        assertEquals(List.of(player), result.allPlayers().stream().map(Teleporter.TeleportedPlayer::after).toList());
    }

    @Test
    void toAnotherEntity(){
        Entity target = spawn(this.overworld, 5, 6, 7), entity = spawn(this.overworld, 0, 0, 0);
        target.setYRot(45);
        target.setXRot(-10);
        Teleporter.create(TeleportTarget.entity(target).matchPitch().yaw(90)).teleport(entity);
        assertPosition(entity, 5, 6, 7);
        // matchPitch takes the target's -10, while the set yaw of 90 applies because matchYaw was
        // not called.
        assertEquals(List.of(90f, -10f), List.of(entity.getYRot(), entity.getXRot()));
        entity.setXRot(15);
        Teleporter.create(TeleportTarget.entity(target).matchYaw()).teleport(entity);
        // Now matchYaw takes 45, and the pitch of 15 stays because no pitch was set or matched.
        assertEquals(List.of(45f, 15f), List.of(entity.getYRot(), entity.getXRot()));
    }

    @Test
    void intoAnotherDimension(){
        Entity entity = spawn(this.overworld, 800, 64, -80);
        entity.fallDistance = 3;
        Teleporter.Result result = Teleporter.create(TeleportTarget.dimension(this.nether).applyDimensionCoordinateScaling()).teleport(entity);
        Entity arrived = result.entity().after();
        // A non-player changing dimension arrives as a new object, and the original is removed.
        assertNotSame(entity, arrived);
        assertTrue(entity.isRemoved());
        assertSame(this.nether, arrived.level());
        // x and z go from 800 and -80 to an eighth of each, 100 and -10, while y stays 64.
        assertPosition(arrived, 100, 64, -10);
        // Without resetFallDistance the fall distance of 3 carries over.
        assertEquals(3, arrived.fallDistance);

        ServerPlayer player = this.player();
        player.fallDistance = 3;
        result = Teleporter.create(TeleportTarget.dimension(this.nether).pos(new Vector3f(1, 2, 3))).resetFallDistance().teleport(player);
        // A player keeps its object across dimensions and lands exactly on the given pos.
        assertSame(player, result.entity().after());
        assertSame(this.nether, player.level());
        assertPosition(player, 1, 2, 3);
        assertEquals(0, player.fallDistance);
    }

    @Test
    void withMountAndPassengers(){
        Entity horse = spawn(this.overworld, 0, 0, 0), zombie = spawn(this.overworld, 0, 0, 0), parrot = spawn(this.overworld, 0, 0, 0);
        ServerPlayer player = this.player(), other = this.player();
        player.startRiding(horse, true);
        other.startRiding(horse, true);
        zombie.startRiding(horse, true);
        parrot.startRiding(player, true);

        Teleporter.Result result = Teleporter.create(TeleportTarget.dimension(this.nether).pos(new Vector3f(5, 70, 5)))
            .includeMount(true, true, true, false).includePassengers(true, false).teleport(player);
        assertTrue(result.succeeded());
        List<Entity> all = result.allEntities().stream().map(Teleporter.TeleportedEntity::after).toList();
        Entity newHorse = player.getVehicle();
        // With these flags the result lists the new horse, the player, the player's parrot and the
        // zombie, the new horse's second passenger, in that order.
        assertEquals(List.of(newHorse, player, player.getPassengers().get(0), newHorse.getPassengers().get(1)), all);
        all.forEach(entity -> assertSame(this.nether, entity.level()));
        assertTrue(horse.isRemoved() && zombie.isRemoved() && parrot.isRemoved());
        assertEquals(List.of(player), result.allPlayers().stream().map(Teleporter.TeleportedPlayer::after).toList());
        assertSame(this.overworld, other.level());
        // The other rider is not carried: it stays in the overworld, off the removed horse.
        assertNull(other.getVehicle());
    }

    @Test
    void entityOfUnsupportedTypeStaysWithItsPassengers(){
        Entity statue = new Entity(new EntityType(Entity::new, Set.of(Tags.EntityTypes.TELEPORTING_NOT_SUPPORTED)), this.overworld);
        Entity rider = spawn(this.overworld, 0, 0, 0);
        rider.startRiding(statue, true);
        Teleporter.Result result = Teleporter.create(TeleportTarget.position(new Vector3f(9, 9, 9))).teleport(statue);
        // A type tagged TELEPORTING_NOT_SUPPORTED makes the teleport fail without moving the
        // statue or unseating its rider.
        assertFalse(result.succeeded());
        assertPosition(statue, 0, 0, 0);
        assertSame(statue, rider.getVehicle());
    }

    @Test
    void clientSideEntityIsRefused(){
        Entity entity = spawn(new Level(true, new DimensionType(1)), 0, 0, 0);
        // An entity in this client-side level makes teleport throw rather than return a failed
        // Result.
        assertThrows(IllegalStateException.class, () -> Teleporter.create(TeleportTarget.position(new Vector3f())).teleport(entity));
    }
}
