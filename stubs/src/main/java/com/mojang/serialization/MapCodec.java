// Stand-in for DataFixerUpper's MapCodec: only a marker here, nothing is serialised through it.
package com.mojang.serialization;

public class MapCodec<A> {
}
