/* Stand-in of the host (Forge 1.7.10): calls each registered @SubscribeEvent method whose parameter takes the posted event. */
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus
{
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    public void register(Object target)
    {
        if(listeners.stream().anyMatch(listener -> listener[0] == target)) return;
        for(Method method : target.getClass().getMethods())
        {
            if(method.isAnnotationPresent(SubscribeEvent.class)) listeners.add(new Object[] {target, method});
        }
    }

    public boolean post(Event event)
    {
        for(Object[] listener : listeners)
        {
            Method method = (Method)listener[1];
            if(!method.getParameterTypes()[0].isInstance(event)) continue;
            try
            {
                method.invoke(listener[0], event);
            } catch(ReflectiveOperationException e)
            {
                throw new RuntimeException("Event listener failed: " + method, e.getCause() != null ? e.getCause() : e);
            }
        }
        // post always gives false in this stub; Forge's bus returns whether a cancelable event was
        // cancelled.
        return false;
    }
}
