/*
 * Ends an OkHttp interceptor chain instead of passing it on: chain.proceed is never called, and
 * the response is built from what the Exchange reads. It handles an Expect: 100-continue request,
 * one interim 100 response, duplex bodies, 101 upgrades when allowUpgrade is set, and Connection:
 * close. Any throwable, checked or not, leaves intercept as is through sneakyThrow.
 */
package app.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.connection.Exchange;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealInterceptorChain;

import okio.BufferedSink;
import okio.Okio;

import java.net.ProtocolException;
import java.util.Objects;

/**
 * Writes the request and reads the response through the chain's Exchange.
 */
public final class ExchangeInterceptor implements Interceptor {

    private final boolean allowUpgrade;

    public ExchangeInterceptor(boolean allowUpgrade) {
        this.allowUpgrade = allowUpgrade;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            Objects.requireNonNull(chain, "chain");

            // Any chain that is not a RealInterceptorChain fails here with ClassCastException, which
            // is rethrown unchanged.
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            Exchange exchange = realChain.getExchange$okhttp();
            // A chain without an Exchange fails here with NullPointerException.
            Objects.requireNonNull(exchange);

            Request request = realChain.request();
            RequestBody requestBody = request.body();
            // Captured before the request is written and stamped on the response.
            long sentRequestMillis = System.currentTimeMillis();

            exchange.writeRequestHeaders(request);

            // Tracks whether responseHeadersStart() is due, so it runs once per response read.
            boolean invokeStartEvent = true;
            Response.Builder responseBuilder = null;

            // A body is sent only when the method permits one and the request has one; otherwise
            // the exchange is told there is none.
            if (HttpMethod.permitsRequestBody(request.method()) && requestBody != null) {
                if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {

                    exchange.flushRequest();
                    // readResponseHeaders(true) returns null when the server answers 100 Continue,
                    // so the body is written below. A non-null builder is a final response sent
                    // before any body.
                    responseBuilder = exchange.readResponseHeaders(true);
                    exchange.responseHeadersStart();
                    invokeStartEvent = false;
                }

                if (responseBuilder == null) {
                    // When requestBody.isDuplex() is true, the sink stays open after writeTo() and
                    // exchange.finishRequest() is skipped below.
                    if (requestBody.isDuplex()) {
                        exchange.flushRequest();
                        requestBody.writeTo(Okio.buffer(exchange.createRequestBody(request, true)));
                    } else {
                        BufferedSink sink = Okio.buffer(exchange.createRequestBody(request, false));
                        requestBody.writeTo(sink);
                        sink.close();
                    }

                } else {
                    exchange.noRequestBody();
                    // The promised body was never sent, so a non-multiplexed connection is kept
                    // from carrying further exchanges.
                    if (!exchange.getConnection$okhttp().isMultiplexed$okhttp()) {
                        exchange.noNewExchangesOnConnection();
                    }
                }
            } else {
                exchange.noRequestBody();
            }

            // Non-duplex and absent bodies end the request stream here, before the response
            // headers are awaited.
            if (requestBody == null || !requestBody.isDuplex()) {
                exchange.finishRequest();
            }

            if (responseBuilder == null) {
                // With expectContinue false, a builder is returned even for a 100 status, which
                // the check below relies on.
                responseBuilder = exchange.readResponseHeaders(false);
                Objects.requireNonNull(responseBuilder);

                if (invokeStartEvent) {
                    exchange.responseHeadersStart();
                    invokeStartEvent = false;
                }
            }

            Response response = responseBuilder
                .request(request)
                .handshake(exchange.getConnection$okhttp().handshake())
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build();

            int code = response.code();

            // A 100 that arrives outside the 100-continue handshake is interim: its headers are
            // discarded and the next response is read. Only one such 100 is skipped.
            if (code == 100) {
                responseBuilder = exchange.readResponseHeaders(false);
                Objects.requireNonNull(responseBuilder);

                if (invokeStartEvent) {
                    exchange.responseHeadersStart();
                }

                response = responseBuilder
                    .request(request)
                    .handshake(exchange.getConnection$okhttp().handshake())
                    .sentRequestAtMillis(sentRequestMillis)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build();

                code = response.code();
            }

            // This fires once, for the final response only.
            exchange.responseHeadersEnd(response);

            Response.Builder finalBuilder;
            // A 101 gets Util.EMPTY_RESPONSE as its body only when upgrades are allowed; otherwise it
            // goes through exchange.openResponseBody(response) like any other code.
            if (allowUpgrade && code == 101) {
                // Util.EMPTY_RESPONSE keeps the body non-null without reading the connection's
                // bytes.
                finalBuilder = response.newBuilder();
                finalBuilder.body(Util.EMPTY_RESPONSE);
            } else {
                finalBuilder = response.newBuilder();
                finalBuilder.body(exchange.openResponseBody(response));
            }

            Response finalResponse = finalBuilder.build();

            // A "close" Connection header on either the request or the response leads to
            // exchange.noNewExchangesOnConnection().
            if ("close".equalsIgnoreCase(finalResponse.request().header("Connection")) ||
                "close".equalsIgnoreCase(finalResponse.header("Connection"))) {

                exchange.noNewExchangesOnConnection();
            }


            // Example: a 204 whose body reports a length of 12 throws ProtocolException, while a
            // length of 0 or -1 passes.
            if (code == 204 || code == 205) {
                long contentLength = finalResponse.body() != null ? finalResponse.body().contentLength() : -1L;
                if (contentLength > 0) {
                    throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: " + (finalResponse.body() != null ? finalResponse.body().contentLength() : null));
                }
            }

            return finalResponse;
        } catch (Throwable thrown) {
            // The ProtocolException above and any IOException from the exchange are rethrown
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown. The call site infers
        // T as RuntimeException, so intercept needs no throws clause, and the return type lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
