package com.elraren.didi.server;

import java.util.Map;

/** One area of the backend stand-in: registers its endpoints under the lower-case HomeConfig constant names. */
public interface Area {
    void register(Map<String, Endpoint> endpoints, State state);
}
