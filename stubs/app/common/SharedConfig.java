package app.common;

/* Stand-in for the asset-pack library's shared config. */
public class SharedConfig {
}
