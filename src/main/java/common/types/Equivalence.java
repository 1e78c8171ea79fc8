/*
 * Single-method contract deciding whether two Element instances are equivalent.
 */
package common.types;

public interface Equivalence {
    boolean isEquivalent(Element first, Element second);
}
