// Stand-in for Minecraft's Level: client-side or not, and its dimension type.
package net.minecraft.world.level;

import net.minecraft.world.level.dimension.DimensionType;

public class Level {

    private final boolean clientSide;
    private final DimensionType dimensionType;

    public Level(boolean clientSide, DimensionType dimensionType){
        this.clientSide = clientSide;
        this.dimensionType = dimensionType;
    }

    public boolean isClientSide(){
        return this.clientSide;
    }

    public DimensionType dimensionType(){
        return this.dimensionType;
    }
}
