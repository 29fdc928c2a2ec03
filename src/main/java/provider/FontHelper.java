package provider;

/** Fetches fonts from a font provider. */
public class FontHelper {
}
