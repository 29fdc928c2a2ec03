package view;

/** The window insets handed to an {@link InsetsListener}. */
public class WindowInsetsWrapper {
}
