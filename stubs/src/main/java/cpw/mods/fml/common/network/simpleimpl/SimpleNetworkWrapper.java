/*
 * Stand-in of the host (Forge 1.7.10): a channel of messages over the client's connection. A message
 * travels as its discriminator byte and its bytes, and the receiving side's registered handler gets it.
 */
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

public class SimpleNetworkWrapper
{
    private final String channelName;
    private final Map<Class<?>, Byte> discriminators = new ConcurrentHashMap<>();
    private final Map<String, Object[]> handlers = new ConcurrentHashMap<>();

    public SimpleNetworkWrapper(String channelName)
    {
        this.channelName = channelName;
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type,
            int discriminator, Side side)
    {
        discriminators.put(type, (byte)discriminator);
        try
        {
            handlers.put(side + ":" + discriminator, new Object[] {type, handler.getConstructor().newInstance()});
        } catch(ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot make message handler " + handler, e);
        }
    }

    private byte[] encode(IMessage message)
    {
        ByteBuf buf = Unpooled.buffer().writeByte(discriminators.get(message.getClass()));
        message.toBytes(buf);
        return ByteBufUtil.getBytes(buf);
    }

    public void sendTo(IMessage message, EntityPlayerMP player)
    {
        player.field_71135_a.field_147371_a.send(channelName, encode(message));
    }

    public void sendToServer(IMessage message)
    {
        Minecraft.func_71410_x().field_71453_ak.send(channelName, encode(message));
    }

    /** Host plumbing: hands received bytes to the handler registered for the context's side. */
    @SuppressWarnings("unchecked")
    public void receive(byte[] data, MessageContext context)
    {
        ByteBuf buf = Unpooled.wrappedBuffer(data);
        Object[] handler = handlers.get(context.side + ":" + buf.readByte());
        if(handler == null) return;
        try
        {
            IMessage message = (IMessage)((Class<?>)handler[0]).getConstructor().newInstance();
            // The handler's reply is dropped in this stub, while Forge sends a non-null reply back
            // over the same channel.
            message.fromBytes(buf);
            ((IMessageHandler<IMessage, ?>)handler[1]).onMessage(message, context);
        } catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot make message " + handler[0], e);
        }
    }
}
