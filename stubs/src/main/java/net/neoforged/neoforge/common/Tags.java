// Stand-in for NeoForge's common tags: the entity-type tag that Teleporter checks.
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceLocation;

public class Tags {

    public static class EntityTypes {

        public static final ResourceLocation TELEPORTING_NOT_SUPPORTED = new ResourceLocation("c", "teleporting_not_supported");
    }
}
