/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: a signed-in user and the
 * session that the stand-in made for it.
 */
package com.xyd.platform.android.model;

import java.util.UUID;

public class XinydUser {
    private final Session session = new Session();

    public Session getSession() {
        return session;
    }

    public static class Session {
        private final String token = UUID.randomUUID().toString();

        private final String sid = UUID.randomUUID().toString();

        public String getToken() {
            return token;
        }

        public String getSID() {
            return sid;
        }
    }
}
