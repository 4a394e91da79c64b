package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for invites, commission, rich lists, ranking rules, points, sign-in, tasks. */
public class InviteArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
