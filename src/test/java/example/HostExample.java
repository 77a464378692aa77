/*
 * The run test replays a script of calls. It fills a table of variables from the servers and
 * collects the modules by name from two packages. It also prints the names ImageResizerPackage
 * offers on demand. For each line of the calls file, it either stores a signed push payload or
 * invokes a @ReactMethod of the token module by reflection with converted arguments. It then idles
 * the main looper until the call returns and any promise settles. Variables are filled in only
 * when a line's arguments are converted, so a push line must come before the lines that use its
 * name.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.renbedex.MobileTokenPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.zenvolio.NetInfoPackage;
import imageresizer.ImageResizerPackage;
import standin.BiometricUser;
import standin.TokenServers;

/**
 * The host example: does React Native's part, and no more, under Robolectric (Android's host
 * here). {@link HostApplication} sets the device up and calls the module's companion init, as an
 * Application would; this class starts the stand-in token servers in-process, gets the modules
 * from their packages and runs the calls in the file named by -Dcalls=FILE, one JSON object a
 * line, {"method": NAME, "args": [...]}, as JavaScript would, each on a thread of its own as React
 * Native's module thread. It prints each promise's resolution or rejection (code and message) and
 * each callback's value. In string arguments ${provisioning}, ${token}, ${modulus}, ${exponent}
 * and ${activationCode} stand for the servers' URLs, push key and an activation code for
 * "client-1"; a line {"push": "payment" or "recovery", "as": NAME, "args": [serial, content,
 * MDS inputs...]} asks the server for a signed push payload, kept as ${NAME} ("${NAME!}" is the
 * same payload with one byte changed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = BiometricUser.class)
public class HostExample {
    /**
     * This pattern matches ${NAME} or ${NAME!}. Group 1 is the name, made of letters, digits or
     * underscores; group 2 is "!" or empty.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)(!?)\\}");

    @Test
    public void run() throws Exception {
        // The -Dport property picks the servers' port; without it, port 0 takes any free one.
        TokenServers servers = TokenServers.start(Integer.getInteger("port", 0));
        Map<String, String> values = new LinkedHashMap<>();
        values.put("provisioning", servers.provisioningUrl());
        values.put("token", servers.tokenUrl());
        values.put("modulus", servers.modulusHex());
        values.put("exponent", servers.exponentHex());
        // The activation code is created once at the start, so every ${activationCode} in the file
        // is the same code.
        values.put("activationCode", servers.newActivationCode("client-1"));

        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : new ReactPackage[] {new MobileTokenPackage(), new NetInfoPackage()}) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        ImageResizerPackage resizer = new ImageResizerPackage();
        // Prints the modules' names, the names ImageResizerPackage reports, and the name of the
        // module it returns when asked for "ImageResizer".
        System.out.println("modules: " + modules.keySet() + ", on demand: " + resizer.getReactModuleInfoProvider().getReactModuleInfos().keySet()
                + ", asked for: " + resizer.getModule("ImageResizer", context).getName());
        // Every method line goes to this one module; the NetInfo module is only listed.
        NativeModule token = modules.values().iterator().next();

        // React Native calls module methods on its own thread, not the main one.
        ExecutorService nativeModules = Executors.newSingleThreadExecutor();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            JSONObject call = new JSONObject(line);
            if (call.has("push")) {
                JSONArray given = call.getJSONArray("args");
                // For args ["SN1", "{}", "10.00", "Shop"], macValues becomes ["10.00", "Shop"].
                // With fewer than two args, Math.max keeps the array empty instead of failing on a
                // negative size.
                String[] macValues = new String[Math.max(0, given.length() - 2)];
                for (int i = 0; i < macValues.length; i++) {
                    macValues[i] = given.getString(i + 2);
                }
                // Any push type other than "payment" gets a recovery payload, and its args are not
                // used.
                String payload = "payment".equals(call.getString("push"))
                        ? servers.paymentPayload(given.getString(0), given.getString(1), macValues)
                        : servers.recoveryPayload();
                values.put(call.getString("as"), payload);
                System.out.println("push " + call.getString("push") + " -> " + call.getString("as"));
                continue;
            }
            String name = call.getString("method");
            // find returns the first public @ReactMethod with that name, so overloads are not told
            // apart.
            Method method = find(token, name);
            // optJSONArray gives null when there is no "args" entry. Any parameter that is not a
            // Promise or Callback then makes json.get throw.
            JSONArray json = call.optJSONArray("args");
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // A latch of zero means a method without a promise waits only for its Future. A
            // Promise parameter replaces it with a one-count latch that PrintingPromise counts
            // down.
            CountDownLatch settled = new CountDownLatch(0);
            int next = 0;
            // JSON args fill only the parameters that are not Promise or Callback, in order. For
            // example, hasToken(String, boolean, Callback) takes args ["demo", false].
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    settled = new CountDownLatch(1);
                    args[i] = new PrintingPromise(name, settled);
                } else if (types[i] == Callback.class) {
                    args[i] = (Callback) result -> System.out.println(name + " -> callback " + Arrays.toString(result));
                } else {
                    args[i] = convert(json.get(next++), types[i], values);
                }
            }
            CountDownLatch done = settled;
            Future<?> invoked = nativeModules.submit(() -> method.invoke(token, args));
            long end = System.currentTimeMillis() + 60_000;
            // Loops for at most 60 seconds, until the method has returned and its promise has
            // settled, idling the main looper each round.
            while (!(invoked.isDone() && done.getCount() == 0) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            try {
                // If the call is still running after the wait, the zero timeout throws
                // TimeoutException and ends the run.
                invoked.get(0, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                System.out.println(name + " -> threw " + e.getCause().getCause());
            }
            // Callbacks are not waited for; a method that takes only a Callback prints nothing
            // here beyond its callback's own line.
            if (done.getCount() != 0) {
                System.out.println(name + " -> not settled");
            } else if (!Arrays.asList(types).contains(Promise.class) && !Arrays.asList(types).contains(Callback.class)) {
                System.out.println(name + " -> done");
            }
        }
        servers.stop();
    }

    private static Method find(Object module, String name) {
        // getMethods lists only public methods, including inherited ones.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no such method: " + name);
    }

    /**
     * Array items are read as strings and substituted, and strings are substituted. Every other
     * JSON value, such as a boolean or number, is passed as JSONObject gave it.
     */
    private static Object convert(Object value, Class<?> type, Map<String, String> values) throws Exception {
        if (type == ReadableArray.class) {
            WritableNativeArray array = new WritableNativeArray();
            JSONArray items = (JSONArray) value;
            for (int i = 0; i < items.length(); i++) {
                array.pushString(substitute(items.getString(i), values));
            }
            return array;
        }
        if (type == String.class) {
            return substitute((String) value, values);
        }
        return value;
    }

    /**
     * A name not in the table gives a null value, which makes the replacement below throw.
     */
    private static String substitute(String text, Map<String, String> values) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                char[] chars = value.toCharArray();
                int middle = chars.length / 2;
                // The flip matches the one in ModuleJobsTest: for a 10-character value, index 5
                // becomes 'B', or 'A' if it already was 'A'.
                chars[middle] = chars[middle] == 'A' ? 'B' : 'A';
                value = new String(chars);
            }
            // quoteReplacement keeps any $ or \ in the value literal instead of reading it as a
            // group reference.
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
    }

    /**
     * Counts the latch down on either resolve or reject, so the wait loop in run ends once the
     * promise settles.
     */
    private static final class PrintingPromise implements Promise {
        private final String name;
        private final CountDownLatch settled;

        PrintingPromise(String name, CountDownLatch settled) {
            this.name = name;
            this.settled = settled;
        }

        @Override
        public void resolve(Object value) {
            System.out.println(name + " -> resolved " + value);
            settled.countDown();
        }

        @Override
        public void reject(String code, String message) {
            System.out.println(name + " -> rejected " + code + " " + message);
            settled.countDown();
        }
    }
}
