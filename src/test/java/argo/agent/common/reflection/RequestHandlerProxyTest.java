/*
 * Loads the request handlers of this test's own package, then checks that execute calls the method
 * annotated with the matching command name with the given arguments and that an unknown command
 * fails with a message naming it.
 */
package argo.agent.common.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import argo.agent.common.annotations.RequestHandler;
import argo.agent.common.exception.RuntimeAgentException;

import org.junit.jupiter.api.Test;

class RequestHandlerProxyTest {

    /**
     * Public and static so it can be found and called through load of this package without an
     * enclosing test instance.
     */
    public static class Greeter {
        @RequestHandler("greet")
        public String greet(String name, Integer times) {
            // With bob and 2 this builds "hello bob hello bob ", and trim removes the final space.
            return ("hello " + name + " ").repeat(times).trim();
        }
    }

    @Test
    void executeRunsTheAnnotatedMethodOfTheLoadedPackage() throws Exception {
        RequestHandlerProxy.load("argo.agent.common.reflection");

        assertEquals("hello bob hello bob", RequestHandlerProxy.execute("greet", new Object[] { "bob", 2 }));

        RuntimeAgentException unknown = assertThrows(RuntimeAgentException.class, () -> RequestHandlerProxy.execute("wave", new Object[0]));
        assertEquals("There is no request : [wave]", unknown.getMessage());
    }
}
