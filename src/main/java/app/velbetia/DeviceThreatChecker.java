/*
 * Runs root- and tamper-style environment checks, and every check reports its outcome as a long
 * from its own new LongTimeStepGenerator: nextCounter when something matches and currentCounter
 * when nothing does. The constructor resolves one detector class and two of its methods by
 * reflection, and both name-based scans and the file scan use them. If that lookup fails, the
 * fields stay null, so those scans fail inside their own try and end on currentCounter. Property
 * values come through CommandRunner.run, and the package check goes through EnvironmentQueries.
 * The lists being matched come from ProfileSets and AlgorithmNames.
 */
package app.velbetia;

import android.text.TextUtils;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Runs environment checks through reflection and system properties; each check
 * returns a counter from {@link LongTimeStepGenerator}.
 */
public final class DeviceThreatChecker implements SecurityChecker {

    /**
     * Class name passed to Class.forName in the constructor. Its one-String constructor is used to
     * build one instance per profile string.
     */
    private static final ProtectedChars detectorClassName = Codec.create()
            .n().o0().Q().o0().M().S().J().M().a0().S().j().N().b0();

    /**
     * Name of the no-argument method invoked on each detector instance; a Boolean true result
     * counts as a hit.
     */
    private static final ProtectedChars detectorMethodName = Codec.create()
            .N().p().S().n0().v0().n0().b0();

    /**
     * Name of a second no-argument Boolean method, which scanFiles also requires to be true before
     * it reads a file.
     */
    private static final ProtectedChars detectorStatusName = Codec.create()
            .r0().o0().k().e().N().o0().O().b0();

    /**
     * Class whose read and close methods scanFiles looks up by name.
     */
    private static final ProtectedChars fileScannerClassName = Codec.create()
            .n().o0().Q().o0().M().S().J().M().s().k().g0().o().v0().y0().v0().m0()
            .N().o0().P().b0();

    /**
     * Class that scanFiles instantiates through a constructor taking a File, once per file it
     * reads.
     */
    private static final ProtectedChars fileClassName = Codec.create()
            .n().o0().Q().o0().M().S().J().M().a0().S().j().N().s().k().g0().o()
            .v0().y0().v0().m0().N().o0().P().b0();

    private static final ProtectedChars fileScanMethodName = Codec.create()
            .m0().N().o0().O().b0();

    private static final ProtectedChars fileCloseMethodName = Codec.create()
            .r0().j().J().n0().N().b0();

    /**
     * Prepended to each name in checkSystemProperties to form the full property key.
     */
    private static final ProtectedChars propertyKeyPrefix = Codec.create()
            .r0().o0().v0().t().b0();

    private static final ProtectedChars buildPropertyKey = Codec.create()
            .r0().o0().v0().t().l().g0().m0().J().r0().l().n0().N().j().l0().l().P()
            .o0().g0().n0().b0();

    private final CommandRunner properties;
    private final EnvironmentQueries verifier;

    /**
     * All three stay null when the constructor's reflective lookup throws, because that failure is
     * swallowed.
     */
    private Constructor detectorConstructor;
    private Method detectorCheckMethod;
    private Method detectorStatusMethod;


    public DeviceThreatChecker(final CommandRunner properties, final EnvironmentQueries verifier) {
        this.properties = properties;
        this.verifier = verifier;
        try {
            Class<?> cls = Class.forName(detectorClassName.toString());
            detectorConstructor = cls.getConstructor(String.class);
            detectorCheckMethod = cls.getMethod(detectorMethodName.toString());
            detectorStatusMethod = cls.getMethod(detectorStatusName.toString());

        } catch (final Exception ex) { }
    }


    /**
     * Builds a detector for each profile string and returns nextCounter at the first true check. A
     * set with no match, an empty set, or any exception (for example a null detectorConstructor)
     * ends on currentCounter.
     */
    private long scanClassNames(final Set<ProtectedChars> profiles) {

        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        try {
            for (ProtectedChars nm : profiles) {
                Object detector = detectorConstructor.newInstance(nm.toString());
                boolean value = (Boolean) detectorCheckMethod.invoke(detector);
                if (value) {
                    return timeStep.nextCounter();
                }
            }
        } catch (final Exception ex) { }

        return timeStep.currentCounter();
    }


    /**
     * Reads the start of each profile file that passes both detector checks, and returns
     * nextCounter as soon as its text contains any integrity profile.
     */
    private long scanFiles() {
        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        try {
            Class<?> scannerClass = Class.forName(fileScannerClassName.toString());
            Class<?> fileClass = Class.forName(fileClassName.toString());
            Constructor fileCtor = fileClass.getConstructor(File.class);

            Method scanMethod = scannerClass.getMethod(fileScanMethodName.toString(), new Class[]{byte[].class});
            Method closeMethod = scannerClass.getMethod(fileCloseMethodName.toString());

            for (ProtectedChars prof : ProfileSets.unlockProfiles()) {
                Object fileInstance = detectorConstructor.newInstance(prof.toString());
                boolean exists = (Boolean) detectorCheckMethod.invoke(fileInstance);
                // The && short-circuits, so the status method runs only for instances whose first
                // check returned true.
                if (exists && (Boolean) detectorStatusMethod.invoke(fileInstance)) {
                    // Only the first 1024 bytes are read. Bytes left unread stay zero and become
                    // part of the decoded string.
                    byte[] buffer = new byte[1024];
                    try {
                        // The detector instance itself is passed as the File argument to the
                        // reader's constructor.
                        Object fileObj = fileCtor.newInstance((File) fileInstance);
                        scanMethod.invoke(fileObj, new Object[]{buffer});
                        closeMethod.invoke(fileObj);
                        String content = new String(buffer);
                        for (ProtectedChars keyword : ProfileSets.integrityProfiles()) {
                            // Matching ignores case: a keyword "AbC" matches content holding
                            // "xabcx".
                            if (content.toLowerCase().contains(keyword.toString().toLowerCase())) {
                                return timeStep.nextCounter();
                            }
                        }
                    } catch (final Exception ex) { }
                }
            }
        } catch (final Exception ex) { }

        return timeStep.currentCounter();
    }


    @Override
    public final long checkTrustedState() {
        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        boolean ready = verifier.hasInstalledPackage(AlgorithmNames.firstAlgorithmNames());
        if (ready) {
            return timeStep.nextCounter();
        }
        return timeStep.currentCounter();
    }

    @Override
    public final long scanForToolsByName() {
        return scanClassNames(ProfileSets.otpProfiles());
    }

    /**
     * A property counts as a hit when its value is non-empty. TextUtils.isEmpty treats both null
     * and "" as empty, so both fall through to the next name.
     */
    @Override
    public final long checkSystemProperties() {
        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        try {
            for (ProtectedChars nm : ProfileSets.emptyProfiles()) {
                String propValue = properties.run(propertyKeyPrefix.toString().concat(nm.toString()));
                if (!TextUtils.isEmpty(propValue)) {
                    return timeStep.nextCounter();
                }
            }
        }  catch (Exception ex) { }
        return timeStep.currentCounter();
    }

    @Override
    public final long scanForEmulators() {
        return scanClassNames(ProfileSets.standardProfiles());
    }

    @Override
    public final long scanFilesAndPackages() {
        return scanFiles();
    }

    @Override
    public final long checkBuildProperties() {
        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        // Unlike the other checks, this read is not inside a try, so an exception from run or
        // toLowerCase reaches the caller.
        String buildDesc = properties.run(buildPropertyKey.toString());
        for (ProtectedChars prof : ProfileSets.crProfiles()) {
            if (buildDesc.toLowerCase().contains(prof.toString().toLowerCase())) {
                return timeStep.nextCounter();
            }
        }
        return timeStep.currentCounter();
    }
}
