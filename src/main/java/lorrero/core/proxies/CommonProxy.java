package lorrero.core.proxies;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import cpw.mods.fml.common.FMLCommonHandler;

import java.util.concurrent.Callable;

public class CommonProxy
{
    public boolean isClient()
    {
        return false;
    }

    /** Runs the task on the server thread through the host's task queue, waiting for it when asked. */
    public <T> ListenableFuture<T> scheduleServerTask(Callable<T> task, boolean wait)
    {
        ListenableFuture<T> future = FMLCommonHandler.instance().getMinecraftServerInstance().func_152343_a(task);
        if(wait) Futures.getUnchecked(future);
        return future;
    }
}
