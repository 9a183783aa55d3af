// Stand-in for Minecraft's Util: the background executor.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public class Util {

    public static Executor m_183991_(){
        return ForkJoinPool.commonPool();
    }
}
