package app.net;

import gf.q_2;

import re.b0_2;
import re.c0_2;
import re.d0_2;
import re.v_2;

import ud.l_2;

import java.net.ProtocolException;

/**
 * Writes the request and reads the response through realChain.exchange().
 */
public final class ExchangeInterceptor implements v_2 {

    private final boolean allowUpgrade;

    public ExchangeInterceptor(boolean allowUpgrade) {
        this.allowUpgrade = allowUpgrade;
    }

    @Override
    public d0_2 a(v_2.a_2 chain) {
        try {
            l_2.f(chain, "chain");

            // Any chain that is not a RealChain fails here with ClassCastException, which is
            // rethrown unchanged.
            RealChain realChain = (RealChain) chain;
            we.c_2 exchange = realChain.exchange();
            l_2.c(exchange);

            b0_2 request = realChain.request();
            c0_2 requestBody = request.a();
            // Captured before the request is written and stamped on the response with s(...).
            long sentRequestMillis = System.currentTimeMillis();

            exchange.v(request);

            // Tracks whether exchange.s() is still due, so it runs once per response read.
            boolean invokeStartEvent = true;
            d0_2.a_2 responseBuilder = null;

            if (HttpMethod.permitsRequestBody(request.h()) && requestBody != null) {
                // With Expect: 100-continue, headers are read before the body. If a builder comes
                // back, the body is never written.
                if (de.g_2.p("100-continue", 
                        request.d("Expect"), 
                        true)) {

                    exchange.f();
                    responseBuilder = exchange.q(true);
                    exchange.s();
                    invokeStartEvent = false;
                }

                if (responseBuilder == null) {
                    // When requestBody.f() is true, the sink stays open after h() and exchange.e()
                    // is skipped below.
                    if (requestBody.f()) {
                        exchange.f();
                        requestBody.h(q_2.c(exchange.c(request, true)));
                    } else {
                        gf.g_2 sink = q_2.c(exchange.c(request, false));
                        requestBody.h(sink);
                        sink.close();
                    }

                } else {
                    exchange.o();
                    if (!exchange.h().v()) {
                        exchange.n();
                    }
                }
            } else {
                exchange.o();
            }

            if (requestBody == null || !requestBody.f()) {
                exchange.e();
            }

            if (responseBuilder == null) {
                responseBuilder = exchange.q(false);
                l_2.c(responseBuilder);

                if (invokeStartEvent) {
                    exchange.s();
                    invokeStartEvent = false;
                }
            }

            d0_2 response = responseBuilder
                .r(request)
                .i(exchange.h().r())
                .s(sentRequestMillis)
                .q(System.currentTimeMillis())
                .c();

            int code = response.m();

            // A 100 response here is dropped and the headers are read once more; a second 100 is
            // returned as is.
            if (code == 100) {
                responseBuilder = exchange.q(false);
                l_2.c(responseBuilder);

                if (invokeStartEvent) {
                    exchange.s();
                }

                response = responseBuilder
                    .r(request)
                    .i(exchange.h().r())
                    .s(sentRequestMillis)
                    .q(System.currentTimeMillis())
                    .c();

                code = response.m();
            }

            exchange.r(response);

            d0_2.a_2 finalBuilder;
            // A 101 gets se.c_2.c as its body only when upgrades are allowed; otherwise it goes
            // through exchange.p(response) like any other code.
            if (allowUpgrade && code == 101) {
                finalBuilder = response.V();
                finalBuilder.b(se.c_2.c);
            } else {
                finalBuilder = response.V();
                finalBuilder.b(exchange.p(response));
            }

            d0_2 finalResponse = finalBuilder.c();

            // A "close" Connection header on either the request or the response leads to
            // exchange.n().
            if (de.g_2.p("close", 
                    finalResponse.r0().d("Connection"), 
                    true) ||
                de.g_2.p("close", 
                    d0_2.L(finalResponse, "Connection", null, 2, null), 
                    true)) {

                exchange.n();
            }


            // A 204 or 205 with a positive body length throws, for example "HTTP 204 had non-zero
            // Content-Length: 12". A length of -1 passes.
            if (code == 204 || code == 205) {
                long contentLength = finalResponse.a() != null ? finalResponse.a().j() : -1L;
                if (contentLength > 0) {
                    throw new ProtocolException(new StringBuilder().append("HTTP ").append(code).append(" had non-zero Content-Length: ").append(finalResponse.a() != null ? Long.valueOf(finalResponse.a().j()) : null).toString());
                }
            }

            return finalResponse;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
