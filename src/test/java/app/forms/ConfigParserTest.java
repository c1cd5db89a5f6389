/*
 * Checks that ConfigParser splits at the last colon and refuses addresses that lack a host or a
 * port from 1 to 65535.
 */
package app.forms;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ConfigParserTest {

    @Test
    public void takesHostAndPortAtTheLastColon() throws AppException {
        // An IPv6-style host keeps its own colons, and both port limits, 65535 and 1, are
        // accepted.
        ConfigParser parser = new ConfigParser("fe80::1:65535");
        assertEquals("fe80::1", parser.host);
        assertEquals(65535, parser.port);
        assertEquals(1, new ConfigParser("device.local:1").port);
    }

    @Test
    public void refusesAnAddressWithoutHostOrValidPort() {
        String[] refused = {"127.0.0.1", ":7000", "127.0.0.1:", "127.0.0.1:port", "127.0.0.1:0", "127.0.0.1:65536"};
        for(int i = 0; i < refused.length; i++) {
            try {
                new ConfigParser(refused[i]);
                fail("took " + refused[i]);
            } catch(AppException ex) {
                // The test expects the exception's string to be the refused address.
                assertEquals(refused[i], ex.toString());
            }
        }
    }
}
