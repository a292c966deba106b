package androidx.appcompat.widget;

/* Stand-in for an obfuscated library class: a completion listener holding its registry (d) and its source (e). */
public class x_2 {
    public Object d;
    public Object e;
}
