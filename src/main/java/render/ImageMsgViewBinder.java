package render;

/**
 * The renderer's frame statistics hook (RtcEngine holds the current one): it is told of every
 * frame shown, every render pass's end, each report interval and its detach. This base ignores
 * them all.
 */
public class ImageMsgViewBinder {

    public void onFrame() {
    }

    public void onRenderEnd() {
    }

    public void report() {
    }

    public void onDetach() {
    }
}
