package app.velbetia;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class JsonWriter {

    static final class JsonState {
        public static final int STATE_OBJECT_END = 4;
        public static final int STATE_ARRAY_START = 5;
        public static final int STATE_STRING = 7;
        public static final int STATE_RAW = 8;
        public static final int STATE_BOOLEAN = 9;
        public static final int STATE_NULL = 10;
        public static final int STATE_COMMA = 11;
        public static final int STATE_INITIAL = 1;
        public static final int STATE_AFTER_NAME = 2;
        public static final int STATE_OBJECT_START = 3;
    }

    private boolean debugEnabled;
    private StringBuilder debugLog;

    private Context context;
    private SimpleDateFormat dateFormat;

    private int state;
    private OutputStream out;

    private OutputStream escapingStream;

    private static final byte[] QUOTE = "\"".getBytes();
    private static final byte[] OPEN_BRACE = "{".getBytes();
    private static final byte[] CLOSE_BRACE = "}".getBytes();
    private static final byte[] OPEN_BRACKET = "[".getBytes();
    private static final byte[] CLOSE_BRACKET = "]".getBytes();
    private static final byte[] COMMA = ",".getBytes();
    private static final byte[] COLON_SPACE = ": ".getBytes();
    private static final byte[] NULL_BYTES = "null".getBytes();

    public JsonWriter(Context context, OutputStream stream) {
        debugEnabled = EnabledFlag.enabled;
        this.state = JsonState.STATE_INITIAL;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS Z", Locale.US);
        this.out = stream;
        this.context = context;

        this.escapingStream = new EscapingOutputStream(stream);
        if (debugEnabled) {
            debugLog = new StringBuilder(8192);
        }
    }

    private void writeFile(File f) throws ProvisioningException {
        InputStream fileInputStream = null;

        try {
            if (debugEnabled) {
                f.getPath();
            }

            fileInputStream = new BufferedInputStream(new FileInputStream(f));
            byte[] buffer = new byte[16384];

            long bytesTotal = 0L;
            int bytesRead;
            while((bytesRead = fileInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                bytesTotal += (long)bytesRead;
            }

            if (debugEnabled) {
                long kilobytes = bytesTotal / 1024L;
                debugLog.append("[" + f.getPath() + "]");
            }

        } catch (Exception e) {
            throw new ProvisioningException("Error while streaming file", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) { ; }
            }

        }

    }

    private void writeBytes(byte[] b, int off, int len) throws ProvisioningException {
        try {
            if (debugEnabled) {
                String text = new String(b);
                debugLog.append(text);
            }

            out.write(b, off, len);
        } catch (IOException e) {
            throw new ProvisioningException("Error while writing bytes.", e);
        }
    }

    //writeBool
    private String writeBool(String value) throws ProvisioningException {
        if (!value.equals("true") && !value.equals("false")) {
            throw new ProvisioningException("Received an invalid bool value: " + value);
        } else {
            byte[] valueBytes = value.getBytes();
            writeBytes(valueBytes, 0, value.length());
            this.state = JsonState.STATE_BOOLEAN;
            return value;
        }
    }

    private void beginArray() throws ProvisioningException {
        if (this.state != JsonState.STATE_OBJECT_START && this.state != JsonState.STATE_AFTER_NAME && this.state != JsonState.STATE_ARRAY_START && this.state != JsonState.STATE_INITIAL && this.state != JsonState.STATE_COMMA) {
            writeComma();
        }

        writeBytes(OPEN_BRACKET, 0, OPEN_BRACKET.length);
        this.state = JsonState.STATE_ARRAY_START;
    }

    private void endArray() throws ProvisioningException {
        writeBytes(CLOSE_BRACKET, 0, CLOSE_BRACKET.length);
        this.state = JsonState.STATE_OBJECT_END;
    }

    private void writeComma() throws ProvisioningException {
        writeBytes(COMMA, 0, COMMA.length);
        this.state = JsonState.STATE_COMMA;
    }

    //writeValue
    public final Object writeValue(Object value) throws ProvisioningException {
        if (value == null) {
            writeBytes(NULL_BYTES, 0, NULL_BYTES.length);
            this.state = JsonState.STATE_NULL;
            return value;
        }

        String valueStr = null;
        if (value instanceof ArrayList) {
            ArrayList<Object> valueArray = (ArrayList<Object>)value;
            beginArray();

            for(int i = 0; i < valueArray.size(); ++i) {
                Object element = valueArray.get(i);
                if (i != 0) {
                    writeComma();
                }

                writeValue(element);
            }

            endArray();
        } else if (value instanceof Boolean) {
            writeBool(value.toString());
        } else {
            if (!(value instanceof BigDecimal) && !(value instanceof String) && !(value instanceof Double) && !(value instanceof Float) && !(value instanceof Character)) {
                if (value instanceof Calendar) {
                    valueStr = dateFormat.format(((Calendar)value).getTime());
                } else if (value instanceof Byte) {
                    valueStr = String.format("%02x", (Byte)value);
                    if (valueStr.length() > 2) {
                        valueStr = valueStr.substring(valueStr.length() - 2);
                    }
                } else {
                    writeRaw(value.toString());
                    return value;
                }
            } else {
                valueStr = value.toString();
            }

            writeString(valueStr);
        }

        return value;
    }

    //writeString
    public final String writeString(String str) throws ProvisioningException {
        byte[] strBytes = null;
        String inputFilePath;

        writeBytes(QUOTE, 0, QUOTE.length);

        if (!str.startsWith("\u0000jsonrpc_fileasb64:") || context == null) {
            boolean stringFile = str.startsWith("\u0000stringcache_");
            if (stringFile) {
                //write cache
                writeFile(new File(str.substring(13)));
            } else {
                strBytes = str.getBytes();
                int bytesWritten = strBytes.length;

                try {
                    if (debugEnabled) {
                        String text = new String(strBytes);
                        debugLog.append(text);
                    }

                    escapingStream.write(strBytes, 0, bytesWritten);
                } catch(IOException e) {
                    throw new ProvisioningException("Error while writing bytes.", e);
                }

            }

        } else {
            inputFilePath = str.substring(19);
            InputStream fileInputStream = null;
            OutputStream base64OutputStream = null;

            InputStream inputFileInputStream = null;
            OutputStream outputFileOutputStream = null;
            try {
                // encode into b64

                inputFileInputStream = context.getContentResolver().openInputStream(Uri.parse(inputFilePath));
                fileInputStream = inputFileInputStream;
                outputFileOutputStream = new Base64OutputStream(out, Base64.NO_WRAP | Base64.NO_CLOSE);
                base64OutputStream = outputFileOutputStream;
                // using 16Kb
                byte[] buffer = new byte[16384];
                long bytesTotal = 0L;

                int bytesRead;
                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    base64OutputStream.write(buffer, 0, bytesRead);
                    bytesTotal += (long)bytesRead;
                }

                if (debugEnabled) {
                    long kilobytes = bytesTotal / 1024L;
                    debugLog.append("[" + inputFilePath + "]");
                }
            } catch (Exception e) {
                throw new ProvisioningException("Error while streaming file", e);
            } finally {
                if (base64OutputStream != null) {
                    try {
                        fileInputStream.close();
                        base64OutputStream.close();
                    } catch (IOException e) { ; }
                }

            }
        }

        writeBytes(QUOTE, 0, QUOTE.length);
        this.state = JsonState.STATE_STRING;
        return str;
    }

    //beginObject
    public final void beginObject() throws ProvisioningException {
        if (this.state != JsonState.STATE_OBJECT_START && this.state != JsonState.STATE_ARRAY_START && this.state != JsonState.STATE_AFTER_NAME && this.state != JsonState.STATE_INITIAL) {
            writeComma();
        }

        writeBytes(OPEN_BRACE, 0, OPEN_BRACE.length);
        this.state = JsonState.STATE_OBJECT_START;
    }

    //writeRaw
    public final String writeRaw(String str) throws ProvisioningException {
        byte[] strBytes = str.getBytes();
        this.writeBytes(strBytes, 0, strBytes.length);
        this.state = JsonState.STATE_RAW;
        return str;
    }

    //endObject
    public final void endObject() throws ProvisioningException {
        this.writeBytes(CLOSE_BRACE, 0, 1);
        this.state = JsonState.STATE_OBJECT_END;
    }

    //writeName
    public final String writeName(String str) throws ProvisioningException {
        if (this.state != JsonState.STATE_OBJECT_START && this.state != JsonState.STATE_ARRAY_START) {
            writeComma();
        }

        byte[] strBytes = str.getBytes();
        writeBytes(QUOTE, 0, QUOTE.length);
        writeBytes(strBytes, 0, strBytes.length);
        writeBytes(QUOTE, 0, QUOTE.length);
        writeBytes(COLON_SPACE, 0, COLON_SPACE.length);
        this.state = JsonState.STATE_AFTER_NAME;
        return str;
    }

    //close
    public final void close() throws ProvisioningException {
        if (debugEnabled) {
            debugLog.toString();
        }

        try {
            out.close();
        } catch (IOException e) {
            throw new ProvisioningException("Error while closing output stream.", e);
        }

    }

    //getLog
    public final String getLog() {
        return debugLog != null ? debugLog.toString() : "";
    }

    // Escapes quotes, backslashes and control characters written through it.
    static final class EscapingOutputStream extends FilterOutputStream {
        EscapingOutputStream(OutputStream outputStream) {
            super(outputStream);
        }

        @Override
        public final void write(int b) throws IOException {
            if (b == 34 || b == 92) {
                super.write(92);
            } else if (b >= 0 && b < 32) {
                out.write(String.format("\\u%04x", b).getBytes());
                return;
            }

            super.write(b);
        }
    }
}
