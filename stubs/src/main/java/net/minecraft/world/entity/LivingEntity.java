// Stand-in for Minecraft's LivingEntity: an entity with a body rotation.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    public float yBodyRot, yBodyRotO;

    public LivingEntity(EntityType type, Level level){
        super(type, level);
    }

    public void setYBodyRot(float yBodyRot){
        this.yBodyRot = yBodyRot;
    }
}
