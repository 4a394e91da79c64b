package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for the cart, orders and payments. */
public class CartArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
