/*
 * Carries every QuestingPacket over one mod channel in both directions. toBytes writes the
 * packet's handler id as a string and its payload compound into one NBT compound, and fromBytes
 * reads that back. Handler then looks the id up in PacketTypeRegistry and hands it the payload. On
 * the server the handler is queued as a server task together with the sending player; on the
 * client it runs inside onMessage. registerChannel must run before either send method, as both go
 * through the static channel it sets.
 */
package lorrero.network;

import lorrero.api.network.QuestingPacket;
import lorrero.core.LorreRo;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

/** The mod's one network message: a QuestingPacket, its id and payload written as NBT. */
public class PacketQuesting implements IMessage
{
    /**
     * Null until registerChannel runs, so a send before that fails with a NullPointerException.
     */
    private static SimpleNetworkWrapper channel;
    private QuestingPacket packet;

    /**
     * The network code builds each received message through this empty constructor and then fills
     * it by fromBytes.
     */
    public PacketQuesting()
    {
    }

    private PacketQuesting(QuestingPacket packet)
    {
        this.packet = packet;
    }

    /** Makes the channel "lorrero" with this message on both sides. */
    public static void registerChannel()
    {
        channel = NetworkRegistry.INSTANCE.newSimpleChannel(LorreRo.MODID);
        // Discriminator 0 is used on both sides, so a message sent either way decodes into this
        // same class.
        channel.registerMessage(Handler.class, PacketQuesting.class, 0, Side.SERVER);
        channel.registerMessage(Handler.class, PacketQuesting.class, 0, Side.CLIENT);
    }

    public static void sendToPlayers(QuestingPacket packet, EntityPlayerMP... players)
    {
        // Each player gets its own message object wrapping the same packet; an empty player list
        // sends nothing.
        for(EntityPlayerMP player : players) channel.sendTo(new PacketQuesting(packet), player);
    }

    public static void sendToServer(QuestingPacket packet)
    {
        channel.sendToServer(new PacketQuesting(packet));
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        try
        {
            NBTTagCompound tag = CompressedStreamTools.func_74794_a(new DataInputStream(new ByteBufInputStream(buf)));
            packet = new QuestingPacket(new ResourceLocation(tag.func_74779_i("handler")), tag.func_74775_l("payload"));
        } catch(IOException e)
        {
            // fromBytes and toBytes can't throw checked exceptions, so a failed read or write
            // surfaces as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        NBTTagCompound tag = new NBTTagCompound();
        // The id travels as its string form and is parsed back into a ResourceLocation by
        // fromBytes.
        tag.func_74778_a("handler", packet.getHandler().toString());
        tag.func_74782_a("payload", packet.getPayload());
        try
        {
            CompressedStreamTools.func_74800_a(tag, new ByteBufOutputStream(buf));
        } catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** On the server the handler runs on the server thread with the sending player. */
    public static class Handler implements IMessageHandler<PacketQuesting, IMessage>
    {
        @Override
        public IMessage onMessage(PacketQuesting message, MessageContext ctx)
        {
            ResourceLocation id = message.packet.getHandler();
            NBTTagCompound payload = message.packet.getPayload();
            if(ctx.side == Side.SERVER)
            {
                EntityPlayerMP sender = ctx.getServerHandler().field_147369_b;
                BiConsumer<NBTTagCompound, EntityPlayerMP> handler = PacketTypeRegistry.INSTANCE.getServerHandler(id);
                // An id with no server handler is dropped without a reply; a known one runs later
                // as a scheduled server task, not on the thread that decoded the message.
                if(handler != null) LorreRo.proxy.scheduleServerTask(Executors.callable(() -> handler.accept(payload, sender)), false);
            } else
            {
                Consumer<NBTTagCompound> handler = PacketTypeRegistry.INSTANCE.getClientHandler(id);
                if(handler != null) handler.accept(payload);
            }
            return null;
        }
    }
}
