// Stand-in for Minecraft's EntityType: how an entity of the type is made, and the type's tags.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record EntityType(BiFunction<EntityType,Level,Entity> factory, Set<ResourceLocation> tags) {

    public boolean is(ResourceLocation tag){
        return this.tags.contains(tag);
    }
}
