// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): EglBase's factory (b() creates an EglBase).
package org.webrtcncg;

public final class f_2 {
    private f_2() {
    }

    public static EglBase b() {
        EglBase.Context context = new EglBase.Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }
}
