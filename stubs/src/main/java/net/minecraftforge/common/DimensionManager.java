/* Stand-in of the host (Forge 1.7.10): where the running server's world is saved; null with no server. */
package net.minecraftforge.common;

import cpw.mods.fml.common.FMLCommonHandler;

import java.io.File;

import net.minecraft.server.MinecraftServer;

public class DimensionManager
{
    public static File getCurrentSaveRootDirectory()
    {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        return server == null ? null : server.func_71209_f(server.func_71270_I());
    }
}
