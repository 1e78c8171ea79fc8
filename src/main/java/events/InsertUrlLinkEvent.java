package events;

/** Posted on the global bus by the publish screen's link dialog: the link to insert into the post's text. */
public final class InsertUrlLinkEvent {
    public final String title;
    public final String url;

    public InsertUrlLinkEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
