package com.google.android.material.shape;

/* Stand-in for the material library's shape edge treatment. */
public class EdgeTreatment {
}
