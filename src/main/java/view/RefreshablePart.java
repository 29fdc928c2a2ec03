package view;

/** A time picker part; e() refreshes it. */
public interface RefreshablePart {
    void e();
}
