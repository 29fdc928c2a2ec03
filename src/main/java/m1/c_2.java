package m1;

/** How soon an event must be sent. */
public enum c_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
