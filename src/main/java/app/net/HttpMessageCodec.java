package app.net;

import gf.d0_2;

import re.b0_2;

/**
 * Write and read steps for one request and its response on a single connection.
 */
public interface HttpMessageCodec {

    void flushRequest();

    d0_2 openResponseBody(re.d0_2 response);

    void writeRequestHeaders(b0_2 request);

    void cancel();

    re.d0_2.a_2 readResponseHeaders(boolean expectContinue);

    gf.b0_2 createRequestBody(b0_2 request, long contentLength);

    we.f_2 getConnection();

    void finishRequest();

    long responseBodySize(re.d0_2 response);
}
