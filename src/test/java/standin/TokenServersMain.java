package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in token servers (TokenServers) under Robolectric, prints their URLs and push
 * key, and serves until stopped: mvn -B -q test -Dtest=TokenServersMain
 * -Dsurefire.failIfNoSpecifiedTests=false -Dport=8090
 */
@RunWith(RobolectricTestRunner.class)
public class TokenServersMain {
    @Test
    public void serve() throws Exception {
        TokenServers servers = TokenServers.start(Integer.getInteger("port", 0));
        System.out.println("provisioning URL (dskppProxyURL): " + servers.provisioningUrl());
        System.out.println("token-service URL (MTMFacadeUrl): " + servers.tokenUrl());
        System.out.println("push key modulus: " + servers.modulusHex());
        System.out.println("push key exponent: " + servers.exponentHex());
        System.out.println("activation code: POST/GET " + servers.tokenUrl().replace("/token/", "/admin/activation?clientId=ID"));
        System.out.println("push payloads: GET " + servers.pushUrl() + "?type=payment&serial=SN&content=JSON&mac=A,B | type=recoveryStart&serial=SN&app=APP | type=recovery");
        System.out.flush();
        Thread.currentThread().join();
    }
}
