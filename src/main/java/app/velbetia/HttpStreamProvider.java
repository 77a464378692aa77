/*
 * Sends a JSON POST over HTTP or HTTPS and hands back the request and response bodies as streams.
 * openOutputStream opens and connects a connection, optionally checks the server certificates with
 * the CertificateMatcher, and returns the request body stream. openInputStream must follow on the
 * same instance, because it reads the status and body from the stored connection. The returned
 * input stream wraps that connection, so closing it also disconnects.
 */
package app.velbetia;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public final class HttpStreamProvider implements StreamProvider {

    static final class ConnectionInputStream extends InputStream {

        private InputStream stream;
        private HttpURLConnection connection;

        ConnectionInputStream(HttpURLConnection connection, InputStream inputStream) {
            this.stream = inputStream;
            this.connection = connection;
        }

        @Override
        public final int read() throws IOException {
            return this.stream.read();
        }

        @Override
        public final int read(byte[] data) throws IOException {
            return this.stream.read(data);
        }

        @Override
        public final int read(byte[] data, int offset, int length) throws IOException {
            return this.stream.read(data, offset, length);
        }

        @Override
        public final long skip(long bytes) throws IOException {
            return this.stream.skip(bytes);
        }

        @Override
        public final int available() throws IOException {
            return this.stream.available();
        }

        @Override
        public final void mark(int readAheadLimit) {
            this.stream.mark(readAheadLimit);
        }

        @Override
        public final synchronized void reset() throws IOException {
            this.stream.reset();
        }

        @Override
        public final boolean markSupported() {
            return this.stream.markSupported();
        }

        @Override
        public final void close() throws IOException {
            // Disconnect follows close, so the caller's single close releases both the body stream
            // and the connection.
            this.stream.close();
            this.connection.disconnect();
        }
    }

    /**
     * Extra request headers are applied after the fixed ones, so a header named Content-Type or
     * Connection here replaces the default value.
     */
    public static final class Header {

        final String name;

        final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private final String url;

    private final List<Header> headers;

    /**
     * Set by openOutputStream and read by openInputStream; each attempt replaces it with a new
     * connection.
     */
    private HttpURLConnection connection;

    private final CertificateMatcher certificateMatcher;

    public HttpStreamProvider(Context context, String url, List<Header> headers, CertificateMatcher matcher) {
        this.url = url;
        this.headers = headers;
        this.certificateMatcher = matcher;
    }

    public final OutputStream openOutputStream() {
        try {
            // Allows up to ten attempts. Only an IOException from getOutputStream causes a retry,
            // and after the tenth such failure a ProvisioningException carries the last one as its
            // cause.
            int attempts = 0;
            int maxAttempts = 10;
            IOException exception = null;

            while (true) {
                if (attempts++ >= maxAttempts) {
                    throw new ProvisioningException("Error opening output stream.", exception);
                }

                try {
                    // This is a process-wide system property, not a per-connection setting.
                    System.setProperty("http.keepAlive", "false");

                    this.connection = (HttpURLConnection) new URL(this.url).openConnection();
                    this.connection.setRequestProperty("Content-Type", "application/json");
                    this.connection.setRequestProperty("Connection", "Close");
                    this.connection.setRequestMethod("POST");
                    this.connection.setDoOutput(true);
                    // A chunk length of 0 selects the default chunk size, so the body is streamed
                    // without a known Content-Length.
                    this.connection.setChunkedStreamingMode(0);
                    this.connection.setUseCaches(false);
                    this.connection.setConnectTimeout(18000);

                    for (Header header : headers) {
                        this.connection.setRequestProperty(header.name, header.value);
                    }

                    this.connection.connect();

                    // Certificates are checked only for HTTPS with a matcher present. On a
                    // mismatch the connection is dropped before any body is written.
                    boolean hasCertMatcher = (this.connection instanceof HttpsURLConnection) &&
                        (this.certificateMatcher != null);

                    if (hasCertMatcher) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) this.connection;
                        Certificate[] certs = httpsConn.getServerCertificates();
                        boolean matched = this.certificateMatcher.matchesCertificates(certs);

                        if (!matched) {
                            this.connection.disconnect();
                            throw new ValidationException();
                        }
                    }
                } catch (ValidationException e) {
                    throw e;
                } catch (SSLHandshakeException e) {
                    throw new InvalidProvisioningException("Unable to verify SSL Certificate", e);
                } catch (Exception e) {
                    throw new ProvisioningException("Unable to execute request-response exchange.", e);
                }

                try {
                    return this.connection.getOutputStream();
                } catch (IOException e) {
                    exception = e;

                    if (this.connection != null) {
                        this.connection.disconnect();
                    }
                }
            }
        } catch (Throwable e) {
            // Rethrows any throwable, checked ones included, without wrapping.
            throw rethrowUnchecked(e);
        }
    }

    public final InputStream openInputStream() throws ProvisioningException {
        try {
            // Reading the response code completes the request. Only 200 is accepted; any other
            // code, including other 2xx codes, becomes a ProvisioningException with a message such
            // as "500 - Internal Server Error".
            int responseCode = this.connection.getResponseCode();

            if (responseCode != 200) {
                String message = responseCode + " - " + this.connection.getResponseMessage();
                throw new ProvisioningException(message);
            }
        } catch (IOException e) {
            throw new ProvisioningException(e.getMessage(), e);
        }

        try {
            return new ConnectionInputStream(this.connection, this.connection.getInputStream());
        } catch (Throwable e) {
            throw new ProvisioningException("Error obtaining result stream.", e);
        }
    }

    // Lets checked exceptions pass through a method that does not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
