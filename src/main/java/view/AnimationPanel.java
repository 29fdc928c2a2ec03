package view;

/** A view that animates while active. */
public interface AnimationPanel {
    void setActive(boolean active);
}
