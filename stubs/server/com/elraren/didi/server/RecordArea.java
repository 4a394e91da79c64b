package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for buy records, winnings, won goods and their orders, activity prizes, exchanges. */
public class RecordArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
