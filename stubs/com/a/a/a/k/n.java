// Small working stand-in for the (not served, obfuscated) map search SDK:
// a result type of another kind of route search (only named by the listener
// interface t.d; the stand-in never produces one).
package com.a.a.a.k;

public class n {
}
