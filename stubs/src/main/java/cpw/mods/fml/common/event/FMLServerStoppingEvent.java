/* Stand-in of the host (Forge 1.7.10): the server stopping event. */
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent
{
}
