/*
 * Checks that Directive.toString prints the type and then each value, separated by single spaces,
 * with constructor values before added ones, and prints the bare type when there are no values.
 */
package argo.agent.apacheconfparser.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DirectiveTest {

    @Test
    void printsTypeFollowedByValues() {
        Directive directive = new Directive("LoadModule", new String[] { "ssl_module" });
        directive.addValue("modules/mod_ssl.so");

        assertEquals("LoadModule ssl_module modules/mod_ssl.so", directive.toString());
        assertEquals("ServerName", new Directive("ServerName").toString());
    }
}
