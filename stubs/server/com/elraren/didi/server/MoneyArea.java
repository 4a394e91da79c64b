package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for balance, recharge, money log, transfers, commission withdrawals, red packets. */
public class MoneyArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
