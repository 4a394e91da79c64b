package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for delivery addresses and virtual accounts. */
public class AddressArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
