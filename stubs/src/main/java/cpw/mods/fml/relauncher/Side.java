/* Stand-in of the host (Forge 1.7.10): the two sides a mod runs on. */
package cpw.mods.fml.relauncher;

public enum Side
{
    CLIENT, SERVER;

    public boolean isClient()
    {
        return this == CLIENT;
    }
}
