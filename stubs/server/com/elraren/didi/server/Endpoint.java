package com.elraren.didi.server;

/** One endpoint of the backend stand-in: computes its answer (a Map/List turned into JSON, or a raw String) from the request and the state. */
public interface Endpoint {
    Object answer(Req req);
}
