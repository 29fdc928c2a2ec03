package accessibility;

/** Hands the framework's node queries to the given provider. */
public class NodeProviderBridge {
    public final AccessibilityCommand provider;

    public NodeProviderBridge(AccessibilityCommand provider) {
        this.provider = provider;
    }
}
