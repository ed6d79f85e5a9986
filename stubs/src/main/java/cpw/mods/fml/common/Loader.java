/*
 * Stand-in of the host (Forge 1.7.10): loads the one mod named on the command line as FML does. It
 * constructs the @Mod class, fills its @Mod.Instance and @SidedProxy fields for the side, adds the
 * host's and the mod's en_US.lang translations, and calls its @Mod.EventHandler methods with the
 * events, pre-init first.
 */
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.util.StringTranslate;

public class Loader
{
    private static Object mod;

    public static void load(String modClass, Side side, File gameDirectory) throws Exception
    {
        Class<?> type = Class.forName(modClass);
        Mod info = type.getAnnotation(Mod.class);
        mod = type.getConstructor().newInstance();
        for(Field field : type.getDeclaredFields())
        {
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if(proxy != null) field.set(mod, Class.forName(side.isClient() ? proxy.clientSide() : proxy.serverSide()).getConstructor().newInstance());
            if(field.isAnnotationPresent(Mod.Instance.class)) field.set(mod, mod);
        }
        for(String domain : new String[] {"minecraft", info.modid()})
        {
            try(InputStream lang = Loader.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang"))
            {
                if(lang != null) StringTranslate.inject(lang);
            }
        }
        fire(new FMLPreInitializationEvent(new File(gameDirectory, "config"), info.modid()));
    }

    static void fire(Object event)
    {
        for(Method method : mod.getClass().getMethods())
        {
            if(!method.isAnnotationPresent(Mod.EventHandler.class) || method.getParameterTypes()[0] != event.getClass()) continue;
            try
            {
                method.invoke(mod, event);
            } catch(ReflectiveOperationException e)
            {
                throw new RuntimeException("Mod event handler failed: " + method, e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
