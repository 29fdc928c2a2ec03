package view;

/** A time picker part; refresh() refreshes it. */
public interface RefreshablePart {
    void refresh();
}
