package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for accounts: login, register, codes, passwords, bindings. */
public class UserArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
