package accessibility;

/** One accessibility node. */
public class NodeInfo {
}
