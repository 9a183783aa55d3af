// Stand-in for Minecraft's Entity: position, rotation, motion, riding and moving between levels.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public class Entity {

    private final EntityType type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot, yHeadRot;
    public float yRotO, xRotO, fallDistance;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType type, Level level){
        this.type = type;
        this.level = level;
    }

    public EntityType getType(){
        return this.type;
    }

    public Level level(){
        return this.level;
    }

    public boolean isRemoved(){
        return this.removed;
    }

    public Vec3 position(){
        return new Vec3(this.x, this.y, this.z);
    }

    public double getX(){
        return this.x;
    }

    public double getY(){
        return this.y;
    }

    public double getZ(){
        return this.z;
    }

    public float getYRot(){
        return this.yRot;
    }

    public void setYRot(float yRot){
        this.yRot = yRot;
    }

    public float getXRot(){
        return this.xRot;
    }

    public void setXRot(float xRot){
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot){
        this.yHeadRot = yHeadRot;
    }

    public Vec3 getDeltaMovement(){
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement){
        this.deltaMovement = deltaMovement;
    }

    public void resetFallDistance(){
        this.fallDistance = 0;
    }

    public boolean onGround(){
        return this.onGround;
    }

    public void setOnGround(boolean onGround){
        this.onGround = onGround;
    }

    /**
     * Only sets the coordinates; Minecraft's version, on a server level, also moves the passengers
     * along.
     */
    public void teleportTo(double x, double y, double z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Moves the entity within its own level and turns it; returns false, without moving it, for another level.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relative, float yRot, float xRot){
        // Minecraft's Entity instead carries the entity over to the other level and returns true.
        if(level != this.level)
            return false;
        this.teleportTo(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        return true;
    }

    public List<Entity> getPassengers(){
        return List.copyOf(this.passengers);
    }

    public Entity getVehicle(){
        return this.vehicle;
    }

    /**
     * Any first passenger controls here; Minecraft's Entity returns null and leaves control to
     * subclasses.
     */
    public Entity getControllingPassenger(){
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    /**
     * Always succeeds with no checks on the pair, where Minecraft's version can refuse and return
     * false.
     */
    public boolean startRiding(Entity vehicle, boolean force){
        this.stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding(){
        if(this.vehicle != null)
            this.vehicle.passengers.remove(this);
        this.vehicle = null;
    }

    /**
     * A player moves itself; any other entity is made anew in the target level and the old one is removed.
     */
    public Entity changeDimension(DimensionTransition transition){
        Entity entity = this;
        if(!(this instanceof ServerPlayer)){
            entity = this.type.factory().apply(this.type, transition.newLevel());
            this.removed = true;
        }
        entity.level = transition.newLevel();
        entity.teleportTo(transition.pos().x, transition.pos().y, transition.pos().z);
        entity.setDeltaMovement(transition.speed());
        entity.setYRot(transition.yRot());
        entity.setXRot(transition.xRot());
        transition.postDimensionTransition().accept(entity);
        return entity;
    }
}
