/*
 * Robolectric tests check that ImageResizerPackage's provider lists exactly one module info, that
 * getModule turns the listed name into a module reporting that same name, and that a name not
 * listed gets null.
 */
package imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerPackageTest {

    /**
     * One context, wrapping Robolectric's Application, serves both tests as the host context
     * handed to getModule.
     */
    private final ReactApplicationContext context =
            new ReactApplicationContext(RuntimeEnvironment.getApplication());

    @Test
    public void givesTheModuleThatItsInfoNamesWhenAsked() {
        ImageResizerPackage resizer = new ImageResizerPackage();

        Map<String, ReactModuleInfo> infos =
                resizer.getReactModuleInfoProvider().getReactModuleInfos();
        assertEquals(1, infos.size());
        String name = infos.get("ImageResizer").name();
        assertEquals("ImageResizer", name);
        assertEquals("ImageResizer", resizer.getModule(name, context).getName());
    }

    @Test
    public void givesNothingForAnotherName() {
        // RNCNetInfo is the name NetInfoModule reports, so a module of another package must not be
        // produced here.
        assertNull(new ImageResizerPackage().getModule("RNCNetInfo", context));
    }
}
