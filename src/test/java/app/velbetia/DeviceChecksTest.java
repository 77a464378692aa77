package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each check reports what is planted from its own list, read at run time, and stays clean on this
 * machine without it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final EnvironmentChecker environment = new EnvironmentChecker(context);

    @Test
    public void deviceIntegrityCheckReportsAListedPackage() {
        // The shell of this machine knows none of the listed commands: nothing fails, nothing is found.
        CommandRunner shell = new ShellCommandRunner();
        ValueTransform emulator = new DeviceIntegrityCheck(new DeviceThreatChecker(shell, environment), new ScoreChecker(shell));
        assertEquals(0, emulator.transform(0xFFFF));

        PackageInfo planted = new PackageInfo();
        planted.packageName = AlgorithmNames.firstAlgorithmNames().iterator().next();
        shadowOf(context.getPackageManager()).installPackage(planted);
        assertEquals(0xF0, emulator.transform(0xFFFF));
    }

    @Test
    public void deviceIntegrityCheckReportsAListedBuildDescription() {
        String listed = ProfileSets.crProfiles().iterator().next().toString();
        CommandRunner planted = command -> "[" + listed.toUpperCase() + "]";
        assertEquals(0xF0, new DeviceIntegrityCheck(new DeviceThreatChecker(planted, environment),
                new ScoreChecker(planted)).transform(0xFFFF));
    }
}
