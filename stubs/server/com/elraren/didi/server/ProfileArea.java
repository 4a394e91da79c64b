package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for profile, security settings, payment passwords, feedback. */
public class ProfileArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
