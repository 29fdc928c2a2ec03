package events;

/** An event about a view. */
public class ViewEvent {
}
