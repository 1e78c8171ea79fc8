package res;

/** Turns an image address from the server into the one to load; the addresses here are used as given. */
public final class ImageResolver {
    private static final ImageResolver INSTANCE = new ImageResolver();

    public static ImageResolver getInstance() {
        return INSTANCE;
    }

    public String resolveUrl(String url) {
        return url == null ? "" : url;
    }
}
