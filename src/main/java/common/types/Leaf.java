/*
 * Empty subtype of BaseLeaf that adds no members of its own.
 */
package common.types;

public interface Leaf extends BaseLeaf {
}
