import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game once per test JVM in MicroEmulator, as the host runs it, and runs a job's steps
 * inside the MIDlet's class loader, where they reach the game's package-private members.
 */
final class Host
{
    static void run(String steps, String job) throws Throwable
    {
        if(MIDletBridge.getCurrentMIDlet() == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes", "GTS"});
        }
        Object midlet = MIDletBridge.getCurrentMIDlet();
        ClassLoader loader = midlet.getClass().getClassLoader();
        // The steps reach the host's own record stores, not copies in the MIDlet's loader.
        String[] host = {"MIDletBridge", "RecordStoreManager", "app.Common", "util.MemoryRecordStoreManager", "util.RecordStoreImpl"};
        for(int i = 0; i < host.length; i++)
        {
            ((MIDletClassLoader) loader).disableClassPreporcessing("org.microemu." + host[i]);
        }
        loader.loadClass("Play").getField("midlet").set(null, midlet);
        try
        {
            loader.loadClass(steps).getMethod(job).invoke(null);
        }
        catch(InvocationTargetException e)
        {
            throw e.getCause();
        }
    }
}
