package com.elraren.didi.server;

import java.util.Map;

/** The backend stand-in's area for share posts, comments, likes, picture uploads, user home pages. */
public class ShareArea implements Area {

    @Override
    public void register(Map<String, Endpoint> endpoints, State state) {
    }
}
