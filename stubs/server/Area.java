package server;

import java.util.Map;

/**
 * One app area of the stand-in server: it puts its endpoints into the route table. Every area is
 * listed once in {@link StubServer#AREAS}.
 */
public interface Area {

    /** A request handler; it answers through the call. */
    interface Endpoint {
        void handle(Call call) throws Exception;
    }

    /**
     * Adds this area's endpoints. Keys are paths such as "/Rank/bookInfo" (matched without regard to
     * case); a key ending in "/*" takes every path under that prefix.
     */
    void register(Map<String, Endpoint> routes);
}
