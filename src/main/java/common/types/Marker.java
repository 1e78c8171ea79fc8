/*
 * Another empty subtype of BaseLeaf, separate from Leaf, with no members.
 */
package common.types;

public interface Marker extends BaseLeaf {
}
