package accessibility;

/** An accessibility node provider's commands. */
public interface AccessibilityCommand {
}
