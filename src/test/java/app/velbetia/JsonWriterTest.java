package app.velbetia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonWriterTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Test
    public void listsInAListAndControlCharactersGiveValidJson() throws Exception {
        JsonWriter writer = new JsonWriter(null, bytes);
        writer.beginObject();
        writer.writeName("lists");
        writer.writeValue(new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(1)), new ArrayList<>(Arrays.asList(2)))));
        writer.writeName("text");
        writer.writeValue("a\nb\tc");
        writer.endObject();
        assertEquals("{\"lists\": [[1],[2]],\"text\": \"a\\u000ab\\u0009c\"}", bytes.toString("UTF-8"));
    }

    @Test
    public void aFileIsEmbeddedAsOneLineOfBase64() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "upload");
        byte[] data = new byte[60];
        Arrays.fill(data, (byte) 7);
        Files.write(file.toPath(), data);

        new JsonWriter(context, bytes).writeString("\u0000jsonrpc_fileasb64:" + Uri.fromFile(file));
        assertEquals("\"" + Base64.getEncoder().encodeToString(data) + "\"", bytes.toString("UTF-8"));
    }
}
