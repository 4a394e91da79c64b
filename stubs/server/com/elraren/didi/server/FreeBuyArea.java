package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for zero-buy goods, codes and draws. */
public class FreeBuyArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
