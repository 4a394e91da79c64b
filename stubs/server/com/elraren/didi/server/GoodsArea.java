package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for goods and periods: lists, details, search, join records, past periods. */
public class GoodsArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
