package view;

/** Received content, read through its {@link ContentAccess}. */
public class ContentInfoWrapper {
    public final ContentAccess content;

    public ContentInfoWrapper(ContentAccess content) {
        this.content = content;
    }
}
