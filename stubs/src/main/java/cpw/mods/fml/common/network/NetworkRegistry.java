/* Stand-in of the host (Forge 1.7.10): makes the named channels and hands each received frame to its channel. */
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum NetworkRegistry
{
    INSTANCE;

    private final Map<String, SimpleNetworkWrapper> channels = new ConcurrentHashMap<>();

    public SimpleNetworkWrapper newSimpleChannel(String name)
    {
        SimpleNetworkWrapper channel = new SimpleNetworkWrapper(name);
        channels.put(name, channel);
        return channel;
    }

    /** Host plumbing, called by the connection for a frame of a channel. */
    public void dispatch(String name, byte[] data, MessageContext context)
    {
        SimpleNetworkWrapper channel = channels.get(name);
        if(channel != null) channel.receive(data, context);
    }
}
