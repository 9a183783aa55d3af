// Stand-in for Minecraft's DimensionType: its coordinate scale.
package net.minecraft.world.level.dimension;

public record DimensionType(double coordinateScale) {
}
