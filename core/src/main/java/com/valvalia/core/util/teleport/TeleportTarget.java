package com.valvalia.core.util.teleport;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Where {@link Teleporter} moves entities: to another entity, into another dimension, or to a position in the same level.
 * A null yaw or pitch keeps the entity's own rotation.
 */
public abstract class TeleportTarget<T extends TeleportTarget<T>> {

    public static Entity entity(net.minecraft.world.entity.Entity target){
        return new Entity(target);
    }

    /**
     * Without a position or coordinate scaling, the entity keeps its coordinates.
     */
    public static Dimension dimension(ServerLevel dimension){
        return new Dimension(dimension);
    }

    public static Position position(Vector3fc pos){
        return new Position(pos);
    }

    @Nullable Float yaw, pitch;

    public T yaw(float yaw){
        this.yaw = yaw;
        return this.self();
    }

    public T pitch(float pitch){
        this.pitch = pitch;
        return this.self();
    }

    @SuppressWarnings("unchecked")
    private T self(){
        return (T)this;
    }

    public static final class Entity extends TeleportTarget<Entity> {

        final net.minecraft.world.entity.Entity target;
        boolean matchYaw, matchPitch;

        private Entity(net.minecraft.world.entity.Entity target){
            this.target = target;
        }

        /**
         * Takes the target entity's yaw, over any yaw set.
         */
        public Entity matchYaw(){
            this.matchYaw = true;
            return this;
        }

        /**
         * Takes the target entity's pitch, over any pitch set.
         */
        public Entity matchPitch(){
            this.matchPitch = true;
            return this;
        }
    }

    public static final class Dimension extends TeleportTarget<Dimension> {

        final ServerLevel dimension;
        @Nullable Vector3fc pos;
        boolean applyDimensionCoordinateScaling;

        private Dimension(ServerLevel dimension){
            this.dimension = dimension;
        }

        public Dimension pos(Vector3fc pos){
            this.pos = pos;
            return this;
        }

        /**
         * Without a position, scales the entity's x and z by the two dimensions' coordinate scales.
         */
        public Dimension applyDimensionCoordinateScaling(){
            this.applyDimensionCoordinateScaling = true;
            return this;
        }
    }

    public static final class Position extends TeleportTarget<Position> {

        final Vector3fc pos;

        private Position(Vector3fc pos){
            this.pos = pos;
        }
    }
}
