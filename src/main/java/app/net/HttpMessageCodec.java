/*
 * Declares what a codec does to carry one HTTP request and response over a RealConnection: write
 * headers and body, flush and finish the request, read headers and body, and cancel.
 */
package app.net;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

import okio.Sink;
import okio.Source;

public interface HttpMessageCodec {

    void flushRequest();

    Source openResponseBody(Response response);

    void writeRequestHeaders(Request request);

    void cancel();

    Response.Builder readResponseHeaders(boolean expectContinue);

    Sink createRequestBody(Request request, long contentLength);

    RealConnection getConnection();

    void finishRequest();

    long responseBodySize(Response response);
}
