/* Stand-in of the host (Forge 1.7.10): the base of the events posted on an event bus. */
package cpw.mods.fml.common.eventhandler;

public class Event
{
}
