package com.valvalia.core.util.teleport;

import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Allows for teleporting entities.
 * Entities staying in the same level are moved using {@code teleportTo}, entities moving to another level are moved using
 * {@link net.minecraft.world.entity.Entity#changeDimension(DimensionTransition)}.
 */
@SuppressWarnings("UnusedReturnValue")
public final class Teleporter {

    /**
     * Creates a teleporter object
     */
    public static Teleporter create(TeleportTarget<?> target){
        return new Teleporter(target);
    }

    private final TeleportTarget<?> target;
    // Mount options
    private boolean includeMounts, requireMountController, includeMountPassengers, includeMountPlayers;
    // Passenger options
    private boolean includePassengers, includePassengerPlayers;
    // Teleporting options
    private boolean maintainVelocity, resetFallDistance;

    private Teleporter(TeleportTarget<?> target){
        this.target = target;
    }

    /**
     * Configures teleporting the mount(s) of the entity
     * @param include whether to include the mount(s)
     * @param onlyIfController whether to only include a mount if the entity is its controlling passenger
     * @param includeMountPassengers whether to teleport other passengers of the mount
     * @param includePlayers if {@code includeMountPassengers} is {@code true}, whether to include player passengers
     */
    public Teleporter includeMount(boolean include, boolean onlyIfController, boolean includeMountPassengers, boolean includePlayers){
        this.includeMounts = include;
        this.requireMountController = onlyIfController;
        this.includeMountPassengers = includeMountPassengers;
        this.includeMountPlayers = includePlayers;
        return this;
    }

    /**
     * Enables teleporting the passengers of the entity
     * @param includePassengers whether to include any passengers
     * @param includePlayers whether to include player passengers
     */
    public Teleporter includePassengers(boolean includePassengers, boolean includePlayers){
        this.includePassengers = includePassengers;
        this.includePassengerPlayers = includePlayers;
        return this;
    }

    /**
     * Causes the entities to retain their delta movement instead of resetting it to 0
     */
    public Teleporter maintainVelocity(){
        this.maintainVelocity = true;
        return this;
    }

    /**
     * Causes the entities to have their fall distance reset
     */
    public Teleporter resetFallDistance(){
        this.resetFallDistance = true;
        return this;
    }

    /**
     * Teleports the entity and any mount(s) and passengers based on previously set up options
     */
    public Result teleport(Entity entity){
        // Teleporting is only done on the server, since the code below casts the level to
        // ServerLevel.
        if(entity.level().isClientSide())
            throw new IllegalStateException("Cannot teleport entities client-side!");

        // Memoized teleporter for teleporting the provided entity at most once
        Supplier<Teleporter.TeleportedEntity> entityTeleporter = Suppliers.memoize(() -> {
            // The memoized supplier lets the mount chain and this method share one teleport of the
            // entity, so it is moved at most once whichever path asks for it first.
            if(this.includePassengers) // If teleporting passengers, teleport them together with the entity
                return this.teleportEntityWithPassengers(entity, null, null, this.includePassengerPlayers);
            // If not teleporting passengers, unmount them
            List<Entity> passengers = List.copyOf(entity.getPassengers()); // Copy the passenger list to avoid ConcurrentModificationExceptions
            passengers.forEach(Entity::stopRiding);

            Entity newEntity = this.teleportEntity(entity);
            if(newEntity == null) {
                remountPassengers(entity, passengers, null);
                return null; // Teleporting failed
            }
            return TeleportedEntity.of(entity, newEntity, List.of());
        });

        // Teleport mount if requested
        if(this.includeMounts){
            Entity mount = entity.getVehicle();
            // With requireMountController set, the mount is only taken along when this entity is
            // its controlling passenger.
            if(mount != null && (!this.requireMountController || mount.getControllingPassenger() == entity))
                this.teleportMountWithMountAndPassengers(mount, entity, entityTeleporter);
        }

        // Teleport entity & passengers if mount wasn't teleported
        TeleportedEntity teleportedEntity = entityTeleporter.get();
        // A null result means the entity was not teleported. The result then reports the original
        // entity as both before and after.
        if(teleportedEntity == null)
            return new Result(false, new TeleportedEntity(entity, entity, List.of()));
        else
            return new Result(true, teleportedEntity);
    }

    /**
     * Same thing as {@link #teleportEntityWithPassengers(Entity, Entity, Supplier, boolean)},
     * but takes special care to not teleport {@code specialPassenger} and all of its passengers and to use the {@code specialPassengerTeleporter} to get the teleport result for it.
     * {@code specialPassenger} and {@code specialPassengerTeleporter} are optional.
     * @param entity the mount to teleport, together with its own mount(s)
     * @param specialPassenger a possible passenger of the mount that should only be teleported if the teleporting of the mount succeeded
     * @param specialPassengerTeleporter a memoized teleport result of the {@code specialPassenger}
     */
    private void teleportMountWithMountAndPassengers(Entity entity, Entity specialPassenger, Supplier<Teleporter.TeleportedEntity> specialPassengerTeleporter){
        Entity mount = entity.getVehicle();

        // Memoized teleporter for the mount. This is a teleporter for the mount that handles the "special passenger" and its special teleporter.
        Supplier<Teleporter.TeleportedEntity> entityTeleporter = Suppliers.memoize(() -> {
            if(this.includeMountPassengers) // If teleporting passengers, make sure to teleport them as well, and teleporting entity with passengers will also handle the mount situation
                return this.teleportEntityWithPassengers(entity, specialPassenger, specialPassengerTeleporter, this.includeMountPlayers);
            // If not teleporting passengers, unmount them (including the "special passenger")
            List<Entity> passengers = List.copyOf(entity.getPassengers()); // Copy the passenger list to avoid ConcurrentModificationExceptions
            passengers.forEach(Entity::stopRiding);

            // The special passenger goes first so that, if it fails, the mount has not moved yet
            // and only the passengers need remounting.
            TeleportedEntity passenger = specialPassengerTeleporter.get(); // Teleport the "special passenger" first to make sure it didn't fail
            if(passenger == null) {
                // Nothing is skipped here because the special passenger has not moved and can ride
                // the mount again.
                remountPassengers(entity, passengers, null);
                return null; // Teleporting failed
            }
            Entity newEntity = this.teleportEntity(entity);
            if(newEntity == null) {
                // The special passenger is skipped because it has already been teleported, so
                // remounting it would pull it back.
                remountPassengers(entity, passengers, specialPassenger);
                return null; // Teleporting failed
            }
            // The factory is used so that a player mount gets a TeleportedPlayer record.
            TeleportedEntity teleportedEntity = TeleportedEntity.of(entity, newEntity, List.of(passenger));
            passenger.after().startRiding(newEntity, true);
            passenger.setMount(teleportedEntity);
            return teleportedEntity;
        });
        // Teleport the mount of the mount, if any
        if(mount != null && (!this.requireMountController || mount.getControllingPassenger() == entity))
            this.teleportMountWithMountAndPassengers(mount, entity, entityTeleporter);
        // Teleport the mount itself
        entityTeleporter.get();
    }

    /**
     * Teleporter used for teleporting the passengers of entities recursively. Will call itself again for each passenger, unmounting all of them.
     * This handles the mount of the entity and the "special passenger" recursively as to prevent duplicates.
     * @param entity the entity whose passengers will be teleported
     * @param specialPassenger a possible passenger of the mount that should only be teleported if the teleporting of the mount succeeded
     * @param specialPassengerTeleporter a memoized teleport result of the {@code specialPassenger}
     * @param includePlayers whether to include player passengers
     * @return the teleported entity, or {@code null} if teleporting failed
     */
    private @Nullable TeleportedEntity teleportEntityWithPassengers(Entity entity, @Nullable Entity specialPassenger, Supplier<Teleporter.TeleportedEntity> specialPassengerTeleporter, boolean includePlayers){
        // Unmount all the passengers
        List<Entity> passengers = List.copyOf(entity.getPassengers()); // Copy the passenger list to avoid ConcurrentModificationExceptions
        passengers.forEach(Entity::stopRiding);

        TeleportedEntity teleportedSpecialPassenger = null;
        if(specialPassenger != null){
            // The passengers were already dismounted above, so this failure path must remount them
            // before returning null.
            if(!passengers.contains(specialPassenger)){
                // "special passenger" isn't actually a passenger of this entity -> teleport failed
                remountPassengers(entity, passengers, null);
                return null;
            }
            // Teleport the "special passenger" first to make sure it didn't fail
            teleportedSpecialPassenger = specialPassengerTeleporter.get();
            if(teleportedSpecialPassenger == null) {
                remountPassengers(entity, passengers, null);
                return null; // Teleporting failed
            }
        }

        // The entity moves only after its passengers are off, because teleportEntity expects an
        // entity without passengers.
        Entity newEntity = this.teleportEntity(entity);
        if(newEntity == null) {
            remountPassengers(entity, passengers, specialPassenger);
            return null; // Teleporting failed
        }

        List<TeleportedEntity> teleportedPassengers = new ArrayList<>(passengers.size());
        // Passengers are teleported after the entity, so a passenger that fails or is a skipped
        // player stays behind, dismounted, at the old location.
        for(Entity passenger : passengers){
            passenger.stopRiding();

            // Ignore passenger if it is a player and players should be ignored
            if(!includePlayers && passenger instanceof Player && passenger != specialPassenger)
                continue;

            // Teleport the passenger, just using the special passenger if it matches
            TeleportedEntity teleportedPassenger = passenger == specialPassenger ? teleportedSpecialPassenger : this.teleportEntityWithPassengers(passenger, null, null, includePlayers);
            // Keep track of the passenger if teleporting it succeeded
            if(teleportedPassenger != null)
                teleportedPassengers.add(teleportedPassenger);
        }
        // The list is made immutable because passengers() hands it out directly.
        teleportedPassengers = List.copyOf(teleportedPassengers);
        TeleportedEntity teleportedEntity = TeleportedEntity.of(entity, newEntity, teleportedPassengers);

        // Restore mount state
        for(TeleportedEntity teleportedPassenger : teleportedPassengers){
            // Forced riding attaches each teleported passenger to the new entity regardless of the
            // usual riding checks.
            teleportedPassenger.after().startRiding(newEntity, true);
            teleportedPassenger.setMount(teleportedEntity);
        }

        return teleportedEntity;
    }

    /**
     * Remounts the {@code passengers} to the {@code entity}, skipping the {@code skip} entity.
     * This is used to restore the mount state of the passengers after teleporting failed.
     * @param entity the entity to remount the passengers to
     * @param passengers the passengers to remount
     * @param skip an entity to skip
     */
    private static void remountPassengers(Entity entity, List<Entity> passengers, @Nullable Entity skip) {
        for(Entity passenger : passengers){
            // A removed passenger, such as the old instance left by a dimension change, or one
            // already riding something else is left alone.
            if(passenger != skip && !passenger.isRemoved() && passenger.getVehicle() == null)
                passenger.startRiding(entity, true);
        }
    }

    /**
     * Teleports a single entity, doesn't touch passengers at all.
     * @param entity the entity to teleport, this is assumed to not have a mount or passengers.
     * @return the teleported entity, or {@code null} if teleporting failed
     */
    private @Nullable Entity teleportEntity(Entity entity){
        // Entity types tagged as not supporting teleporting are skipped
        if(entity.getType().is(Tags.EntityTypes.TELEPORTING_NOT_SUPPORTED))
            return null;

        // The target level defaults to the current level. Only a Dimension target changes it,
        // which decides between the same-level branch and changeDimension below.
        ServerLevel targetLevel = (ServerLevel)entity.level();
        // A null yaw or pitch keeps the entity's current rotation.
        float targetYaw = this.target.yaw == null ? entity.getYRot() : this.target.yaw;
        float targetPitch = this.target.pitch == null ? entity.getXRot() : this.target.pitch;
        Vector3fc targetPos = switch(this.target){
            case TeleportTarget.Entity target -> {
                // Matching the target entity's rotation overrides any explicit yaw or pitch.
                if(target.matchYaw)
                    targetYaw = target.target.getYRot();
                if(target.matchPitch)
                    targetPitch = target.target.getXRot();
                Vec3 position = target.target.position();
                yield new Vector3f((float)position.x, (float)position.y, (float)position.z);
            }
            case TeleportTarget.Dimension target -> {
                targetLevel = target.dimension;
                if(target.pos != null)
                    yield target.pos;
                Vector3d pos = new Vector3d(entity.getX(), entity.getY(), entity.getZ());
                // The position is multiplied by the source scale and divided by the target scale.
                // With scales 1 and 8, x = 800 becomes 800 * 1 / 8 = 100. Only x and z are scaled; y
                // is kept.
                if(target.applyDimensionCoordinateScaling){
                    double scale = entity.level().dimensionType().coordinateScale() / targetLevel.dimensionType().coordinateScale();
                    pos.mul(scale, 1, scale);
                }
                yield new Vector3f((float)pos.x, (float)pos.y, (float)pos.z);
            }
            case TeleportTarget.Position target -> target.pos;
            // The switch is not exhaustive over TeleportTarget, so other target types end up here.
            default -> throw new AssertionError("Unknown target class: " + target.getClass());
        };

        if(targetLevel == entity.level()){
            // Players use the level-aware teleport call
            if(entity instanceof ServerPlayer player){
                // Any open container is closed before the player leaves its position.
                player.closeContainer();
                // An empty relative set makes all coordinates absolute. A false return counts as a
                // failed teleport.
                if(!entity.teleportTo(targetLevel, targetPos.x(), targetPos.y(), targetPos.z(), Set.of(), targetYaw, targetPitch))
                    return null;
            }else{
                // This overload takes no rotation, so yaw, body and head rotation are set
                // separately.
                entity.teleportTo(targetPos.x(), targetPos.y(), targetPos.z());
                entity.setYRot(targetYaw);
                // Setting the previous rotations to the target stops the client from interpolating
                // from the old angles.
                entity.yRotO = targetYaw;
                entity.xRotO = targetPitch;
                if(entity instanceof LivingEntity living){
                    living.setYBodyRot(targetYaw);
                    living.yBodyRotO = targetYaw;
                }
            }
            entity.setYHeadRot(targetYaw);
            entity.setXRot(targetPitch);

            if(!this.maintainVelocity)
                entity.setDeltaMovement(Vec3.ZERO);

            if(this.resetFallDistance){
                entity.resetFallDistance();
                // The entity is marked on ground together with the reset, so it lands without fall
                // damage.
                entity.setOnGround(true);
            }
        }else{
            // Move the entity to the target level
            if(entity instanceof ServerPlayer player)
                player.closeContainer();
            // A dimension change may return a different entity object, and null means the move
            // failed. The transition callback does nothing.
            Entity newEntity = entity.changeDimension(new DimensionTransition(
                targetLevel, new Vec3(targetPos.x(), targetPos.y(), targetPos.z()), this.maintainVelocity ? entity.getDeltaMovement() : Vec3.ZERO, targetYaw, targetPitch, o -> {}
            ));
            if(newEntity == null)
                return null;
            if(this.resetFallDistance){
                newEntity.resetFallDistance();
                newEntity.setOnGround(true);
            }else
                newEntity.fallDistance = entity.fallDistance;
            // From here on the new entity is returned, so callers must use after() rather than the
            // entity they passed in.
            entity = newEntity;
        }

        return entity;
    }

    public static final class Result {

        private final boolean success;
        private final TeleportedEntity entity;
        private List<TeleportedEntity> teleportedEntities;
        private List<TeleportedPlayer> teleportedPlayers;

        public Result(boolean success, TeleportedEntity entity){
            this.success = success;
            this.entity = entity;
        }

        /**
         * Whether teleporting the entity succeeded
         */
        public boolean succeeded(){
            return this.success;
        }

        /**
         * The teleport result for the entity passed to {@link #teleport(Entity)}.
         * This object contains the old entity, the new entity, and other teleported entities such as mounts and passengers.
         */
        public TeleportedEntity entity(){
            return this.entity;
        }

        /**
         * @return all teleported entities, includes passengers, mount(s), and passengers of mount(s).
         */
        public List<TeleportedEntity> allEntities(){
            // Computed once and cached. The walk climbs to the topmost mount first, so the list
            // holds the whole tree, root first, in depth-first order.
            if(this.teleportedEntities == null){
                TeleportedEntity root = this.entity;
                // Find root entity
                while(root.mount() != null)
                    root = root.mount();
                List<TeleportedEntity> teleportedEntities = new ArrayList<>();
                collectPassengers(root, teleportedEntities::add);
                this.teleportedEntities = List.copyOf(teleportedEntities);
            }
            return this.teleportedEntities;
        }

        /**
         * @return all teleported players, includes passengers, mount(s), and passengers of mount(s).
         */
        public List<TeleportedPlayer> allPlayers(){
            if(this.teleportedPlayers == null){
                List<TeleportedPlayer> teleportedPlayers = new ArrayList<>();
                for(TeleportedEntity entity : this.allEntities()){
                    // Only TeleportedPlayer returns true from isPlayer, so the cast always holds.
                    if(entity.isPlayer())
                        teleportedPlayers.add((TeleportedPlayer)entity);
                }
                this.teleportedPlayers = List.copyOf(teleportedPlayers);
            }
            return this.teleportedPlayers;
        }

        private static void collectPassengers(TeleportedEntity entity, Consumer<TeleportedEntity> consumer){
            consumer.accept(entity);
            entity.passengers().forEach(e -> collectPassengers(e, consumer));
        }
    }

    public static sealed class TeleportedEntity permits TeleportedPlayer {

        private final Entity oldEntity;
        private final Entity newEntity;
        private final List<TeleportedEntity> passengers;
        private @Nullable TeleportedEntity mount;

        static TeleportedEntity of(Entity oldEntity, Entity newEntity, List<TeleportedEntity> passengers){
            // The player check uses the old entity and assumes the new entity is also a Player.
            // Otherwise the cast throws ClassCastException.
            if(oldEntity instanceof Player)
                return new TeleportedPlayer((Player)oldEntity, (Player)newEntity, passengers);
            else
                return new TeleportedEntity(oldEntity, newEntity, passengers);
        }

        private TeleportedEntity(Entity oldEntity, Entity newEntity, List<TeleportedEntity> passengers){
            this.oldEntity = oldEntity;
            this.newEntity = newEntity;
            this.passengers = passengers;
        }

        /**
         * The mount is set after construction because the mount's record is built only after its
         * passengers have been teleported.
         */
        private void setMount(TeleportedEntity mount){
            this.mount = mount;
        }

        public boolean isPlayer(){
            return false;
        }

        public Entity before(){
            return this.oldEntity;
        }

        public Entity after(){
            return this.newEntity;
        }

        public List<TeleportedEntity> passengers(){
            return this.passengers;
        }

        @Contract(pure = true)
        public @Nullable TeleportedEntity mount(){
            return this.mount;
        }
    }

    public static final class TeleportedPlayer extends TeleportedEntity {

        private TeleportedPlayer(Player oldEntity, Player newEntity, List<TeleportedEntity> passengers){
            super(oldEntity, newEntity, passengers);
        }

        @Override
        public boolean isPlayer(){
            return true;
        }

        @Override
        public Player before(){
            return (Player)super.before();
        }

        @Override
        public Player after(){
            return (Player)super.after();
        }
    }
}
