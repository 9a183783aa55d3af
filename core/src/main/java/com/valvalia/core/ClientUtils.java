/*
 * Hands out the client's Minecraft instance from the static accessor m_91087_.
 */
package com.valvalia.core;

import net.minecraft.client.Minecraft;

public final class ClientUtils {

    public static Minecraft getMinecraft(){
        return Minecraft.m_91087_();
    }
}
